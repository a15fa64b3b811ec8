/*
 * Exercises the bid-opening control helpers against stored project, package, supplier and user
 * records. The first test builds encryption, supplier-encryption and bid-open details into one
 * list. It checks that keys already stored or already added are skipped and that one bidder shares
 * one verification code, then saves and deletes the details. The second test checks the headcount
 * messages, the mapping from operation keys to open types, the supplier pending-task check and the
 * base filter. The third hands the unopened technical details of an entrusted task to another
 * bidder.
 */
package kd.scm.pds.common.opencontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.mytask.SrcMyTaskContext;
import kd.scm.pds.common.mytask.SrcMyTaskFacade;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/** Encryption and bid-open details of a project, their checks, and the bidder handover. */
class PdsOpenControlUtilsTest extends JobTest {

    /**
     * Field initialisers run for each test instance, so every test method gets its own project,
     * two packages, two suppliers and one user.
     */
    private DynamicObject project = save("src_project", "billno", "P1");
    private DynamicObject pkg1 = save("src_packagef7", "name", "Lot 1");
    private DynamicObject pkg2 = save("src_packagef7", "name", "Lot 2");
    private DynamicObject sup1 = save("bd_supplier", "name", "S1");
    private DynamicObject sup2 = save("bd_supplier", "name", "S2");
    private DynamicObject u1 = save("bos_user", "name", "U1");

    /**
     * Primary keys of these saved objects are Long, so the cast unboxes them for the long
     * parameters of the helpers.
     */
    private long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /**
     * Every helper call in these tests is scoped by the project id and the src_bidopen entity id
     * carried in this context.
     */
    private PdsOpenControlContext context() {
        PdsOpenControlContext ctx = new PdsOpenControlContext();
        ctx.setProjectId(id(project));
        ctx.setEntityId("src_bidopen");
        return ctx;
    }

    /**
     * Counts matching rows by querying only the id column.
     */
    private static long count(String entity, QFilter filter) {
        return QueryServiceHelper.query(entity, "id", filter.toArray()).size();
    }

    @Test
    void detailsAreCreatedOncePerKeyAndOneBidderKeepsOneCode() {
        // Pre-stored detail for pkg1/sup1/u1 with open type 2. It becomes an existing key and
        // makes sup1 an existing supplier.
        save("pds_encryptdetail", "project", project, "package", pkg1, "supplier", sup1, "bidder", u1, "opentype", "2",
                "entityid", "src_bidopen");
        PdsOpenControlContext ctx = context();
        // Loading the stored keys into the context is what lets createEncryptDetail skip pkg1/sup1
        // below; getExistSupplierIds then reports only sup1.
        ctx.getExistEncryptKeys().addAll(PdsOpenControlUtils.getExistKeySet(ctx, "pds_encryptdetail"));
        assertEquals(Collections.singleton(id(sup1)), ctx.getExistSupplierIds());
        DynamicObject invite = BusinessDataServiceHelper.newDynamicObject("pds_supencryptdetail");
        DynamicObject supUser = save("bos_bizpartneruser", "user", 1L);
        MultiBasedataUtils.setMultiBasedataForBillObj(invite, id(supUser), "supplieruser");
        // The supplier users set here are copied onto the supplier-encryption detail, as checked
        // after saving.
        ctx.setSupplierusers(invite.getDynamicObjectCollection("supplieruser"));

        List<DynamicObject> objs = new ArrayList<>();
        // Of the four createEncryptDetail calls only the second and third add a row: pkg1/sup1 is
        // already stored, and the fourth repeats the third. With one supplier-encryption row and
        // one bid-open row the list holds 4 objects, in the order encrypt, encrypt,
        // supplier-encrypt, bid-open.
        PdsOpenControlUtils.createEncryptDetail(ctx, id(pkg1), id(sup1), id(u1), "2", objs, true);
        PdsOpenControlUtils.createEncryptDetail(ctx, id(pkg1), id(sup2), id(u1), "2", objs, true);
        PdsOpenControlUtils.createEncryptDetail(ctx, id(pkg2), id(sup2), id(u1), "2", objs, true);
        PdsOpenControlUtils.createEncryptDetail(ctx, id(pkg2), id(sup2), id(u1), "2", objs, true);
        PdsOpenControlUtils.createSupEncryptDetail(ctx, id(pkg1), id(sup2), 0L, "2", objs, false);
        PdsOpenControlUtils.createBidOpenDetail(ctx, id(pkg1), id(sup2), id(u1), "2", objs);
        assertEquals(4, objs.size());
        String message = objs.get(0).getString("encryptcode2");
        // encryptcode2 holds a six-character prefix followed by six digits, and substring(6)
        // strips the prefix so that only the digits are AES-encrypted into encryptcode. Both new
        // rows belong to u1, so they carry the same code.
        assertTrue(message.matches("解密验证码：\\d{6}"), message);
        assertEquals(message, objs.get(1).getString("encryptcode2"));
        assertEquals(EncrypterFactory.getAesEncrypter().encrypt(message.substring(6)), objs.get(0).getString("encryptcode"));
        // The supplier-encryption row is saved without an encryptdate.
        assertNull(objs.get(2).get("encryptdate"));
        PdsCommonUtils.saveDynamicObjects(objs);

        QFilter byProject = new QFilter("project", "=", id(project));
        // One pre-stored row plus the two rows added above.
        assertEquals(3, count("pds_encryptdetail", byProject));
        assertEquals(Collections.singleton(id(supUser)),
                MultiBasedataUtils.getBasedataIdSet(BusinessDataServiceHelper.loadSingle(objs.get(2).getPkValue(),
                        "pds_supencryptdetail"), "supplieruser"));
        save("src_bidopensupplier", "billid", id(project), "supplier", sup1, "isinvite", "1");
        save("src_bidopensupplier", "billid", id(project), "supplier", sup2, "isinvite", "1");
        save("src_bidopensupplier", "billid", id(project), "supplier", save("bd_supplier", "name", "S3"), "isinvite", "0");
        // Of the three suppliers only sup2 is returned: S3 has isinvite 0, and sup1 is the
        // supplier already recorded in the context.
        assertEquals(Collections.singleton(id(sup2)), PdsOpenControlUtils.getSupplierMap(ctx).keySet());
        // The only bid-open detail is for sup2, so deleting by sup1 leaves the count at 1.
        PdsOpenControlUtils.deleteBidOpenDetail(ctx, Collections.singleton(id(sup1)));
        assertEquals(1, count("pds_bidopendetail", byProject));
        // Removes every encryption detail of the project, the pre-stored one included.
        PdsOpenControlUtils.deleteEncryptDetail(ctx);
        assertEquals(0, count("pds_encryptdetail", byProject));
    }

    @Test
    void checksAndFiltersFollowTheOpenRules() {
        // The message reports the finished count and the required minimum. Under rule "2" a total
        // of 4 needs 2 and a total of 7 needs 4, and rule "1" needs 1. An empty message means the
        // check passed, as with 4 of 4 under rule "3".
        assertEquals("当前开标人数为(1), 不符合最低人数要求(2)",
                PdsOpenControlUtils.verifyFinishNum("开标", "2", 1, 4).toString());
        assertEquals("当前解密人数为(0), 不符合最低人数要求(1)",
                PdsOpenControlUtils.verifyFinishNum("解密", "1", 0, 4).toString());
        assertEquals("", PdsOpenControlUtils.verifyFinishNum("开标", "3", 4, 4).toString());
        assertEquals("当前开标人数为(3), 不符合最低人数要求(4)",
                PdsOpenControlUtils.verifyFinishNum("开标", "2", 3, 7).toString());
        // aptopen, tecopen and bizopen map to open types 1, 2 and 3; refresh also yields 2.
        assertEquals(Arrays.asList("1", "2", "3", "2"), Arrays.asList(PdsOpenControlUtils.getOpenTypeByOpkey("aptopen"),
                PdsOpenControlUtils.getOpenTypeByOpkey("tecopen"), PdsOpenControlUtils.getOpenTypeByOpkey("bizopen"),
                PdsOpenControlUtils.getOpenTypeByOpkey("refresh")));

        project.set("isopencontrol", true);
        project.set("openstatus", "A");
        SaveServiceHelper.save(new DynamicObject[] {project});
        DynamicObject supUser = save("bos_bizpartneruser", "user", 1L);
        DynamicObject detail = newObj("pds_supencryptdetail", "project", project, "supplier", sup2, "opentype", "2");
        MultiBasedataUtils.setMultiBasedataForBillObj(detail, id(supUser), "supplieruser");
        SaveServiceHelper.save(new DynamicObject[] {detail});
        DynamicObject quote = save("tnd_quotebill", "project", project, "supplier", sup2);
        // The detail lists a supplier user whose user is 1. The check is true for the current user
        // and false once the current user id becomes 2.
        assertTrue(PdsOpenControlUtils.isExistsSupUnProcessTask(quote));
        RequestContext.get().setCurrUserId(2L);
        assertFalse(PdsOpenControlUtils.isExistsSupUnProcessTask(quote), "another user's supplier");

        // Four bid-open rows. One matches pkg1/sup2/type 2, and the others differ from it by
        // supplier, by package or by open type.
        save("pds_bidopendetail", "project", project, "package", pkg1, "supplier", sup1, "opentype", "2");
        save("pds_bidopendetail", "project", project, "package", pkg1, "supplier", sup2, "opentype", "2");
        save("pds_bidopendetail", "project", project, "package", pkg2, "supplier", sup2, "opentype", "2");
        save("pds_bidopendetail", "project", project, "package", pkg1, "supplier", sup2, "opentype", "3");
        PdsOpenControlContext ctx = context();
        ctx.setOpenType("2");
        ctx.setManageType("2");
        ctx.setOpenPackageIds(Collections.singleton(id(pkg1)));
        ctx.setOpenBySupplier(true);
        ctx.setOpenSupplierIds(Collections.singleton(id(sup2)));
        // With true the filter matches a single row. With false it is wider and matches two of the
        // four rows.
        assertEquals(1, count("pds_bidopendetail", PdsOpenControlUtils.getBaseFilter(ctx, true)));
        assertEquals(2, count("pds_bidopendetail", PdsOpenControlUtils.getBaseFilter(ctx, false)));
    }

    @Test
    void entrustedTaskHandsTheUnopenedDetailsToTheNewBidder() {
        DynamicObject role = save("pds_bizrole", "name", "Opener");
        // The same role is given both the open duty and the encrypt duty; the scheme is then
        // attached to the project base as tecscheme.
        DynamicObject scheme = newObj("pds_encrypttpl", "number", "S1");
        MultiBasedataUtils.setMultiBasedataForBillObj(scheme, id(role), "openrole");
        MultiBasedataUtils.setMultiBasedataForBillObj(scheme, id(role), "encryptrole");
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        save("src_project_base", "id", project.getPkValue(), "isopencontrol", true, "tecscheme", scheme);
        DynamicObject u2 = save("bos_user", "name", "U2");
        List<DynamicObject> objs = new ArrayList<>();
        PdsOpenControlContext ctx = context();
        // Two details for u1 on the same package and supplier, one with open type 2 and one with
        // open type 1.
        PdsOpenControlUtils.createEncryptDetail(ctx, id(pkg1), id(sup1), id(u1), "2", objs, true);
        PdsOpenControlUtils.createEncryptDetail(ctx, id(pkg1), id(sup1), id(u1), "1", objs, true);
        PdsCommonUtils.saveDynamicObjects(objs);
        // A task of type 1 for that role in the project, currently held by u1.
        DynamicObject task = save("src_memberclarify", "type", "1", "project", project, "bizrole", role, "bidder", u1);

        SrcMyTaskContext taskCtx = new SrcMyTaskContext();
        taskCtx.setHandleIds(new HashSet<>(Collections.singleton(id(task))));
        taskCtx.setUserId(id(u2));
        // Entrusting hands the selected task to u2.
        SrcMyTaskFacade.entrustHandle(taskCtx);

        // The type 2 detail, which falls under tecscheme, moves to u2 and is reset to unencrypted
        // with no code. The type 1 detail stays with u1 and keeps its code.
        DynamicObject tec = BusinessDataServiceHelper.loadSingle(objs.get(0).getPkValue(), "pds_encryptdetail");
        assertEquals(id(u2), tec.getLong("bidder.id"));
        assertFalse(tec.getBoolean("isencrypt"));
        assertNull(tec.get("encryptcode"));
        DynamicObject apt = BusinessDataServiceHelper.loadSingle(objs.get(1).getPkValue(), "pds_encryptdetail");
        assertEquals(id(u1), apt.getLong("bidder.id"));
        assertNotEquals(null, apt.get("encryptcode"));
    }
}
