package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.enroll.PdsEnrollContext;
import standin.form.FormView;
import standin.form.Forms;

class SupplierUtilTest extends JobTest {

    static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    static Set<Long> ids(Object... objs) {
        return Arrays.stream(objs).map(o -> id((DynamicObject) o)).collect(Collectors.toSet());
    }

    /** Ids of the rows of entity that the filter selects. */
    static Set<Long> select(String entity, QFilter filter) {
        return QueryServiceHelper.query(entity, "id", filter.toArray()).stream().map(r -> r.getLong("id"))
                .collect(Collectors.toSet());
    }

    static DynamicObject mul(DynamicObject obj, String field, DynamicObject... refs) {
        for (DynamicObject ref : refs) {
            obj.getDynamicObjectCollection(field).addNew().set("fbasedataid", ref);
        }
        return obj;
    }

    static void appParam(String key, String value) {
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", key, "paramvalue", value);
    }

    @Test
    void j1_currentUserFindsItsSuppliersAndPartnerUsers() {
        DynamicObject partner = save("bos_bizpartner", "name", "P");
        DynamicObject link = save("bos_bizpartneruser", "user", 1L, "bizpartner", partner);
        save("bos_bizpartneruser", "user", 2L, "bizpartner", save("bos_bizpartner", "name", "Q"));
        DynamicObject bdSup = save("bd_supplier", "name", "Acme", "bizpartner", partner);
        save("bd_supplier", "name", "Other");
        DynamicObject srcSup = save("src_supplier", "supplier", bdSup);

        assertEquals(bdSup.getPkValue(), SupplierUtil.getSupplier().getPkValue());
        assertEquals(srcSup.getPkValue(), SupplierUtil.getSrcSupplierByBdSupplier().getPkValue());
        assertEquals(ids(link), SupplierUtil.getSupplierUserIdsByCurrUserId());
        assertEquals(Arrays.asList(id(bdSup)), SupplierUtil.getAllSupIdByBizPartnerAndSupType());
        appParam("suppliertype", "src_supplier");
        assertEquals(Arrays.asList(id(srcSup)), SupplierUtil.getAllSupIdByBizPartnerAndSupType());
        // the filter keeps rows whose supplier is the user's registered supplier
        DynamicObject own = save("src_purlistf7", "supplier", srcSup);
        save("src_purlistf7", "supplier", save("src_supplier", "name", "X"));
        assertEquals(ids(own), select("src_purlistf7", SupplierUtil.getRegistSupFilterByCurrUserId()));
    }

    @Test
    void j1_userWithoutPartnerHasNoSupplier() {
        assertNull(SupplierUtil.getSupplier());
        assertTrue(SupplierUtil.getSupplierUserIdsByCurrUserId().isEmpty());
        assertTrue(SupplierUtil.getAllSupIdByBizPartnerAndSupType().isEmpty());
    }

    @Test
    void j2_supplierPartnerAndItsUsers() {
        DynamicObject partner = save("bos_bizpartner", "name", "P");
        DynamicObject bdSup = save("bd_supplier", "name", "A", "bizpartner", partner);
        DynamicObject srcSup = save("src_supplier", "supplier", bdSup);
        DynamicObject u21 = save("pur_supuser", "user", 21L, "bizpartner", partner, "isadmin", false, "enable", "1");
        save("pur_supuser", "user", 22L, "bizpartner", partner, "isadmin", true, "enable", "1");

        assertEquals(partner.getPkValue(), SupplierUtil.getBizPartner(srcSup.getPkValue(), "src_supplier").getPkValue());
        assertEquals(partner.getPkValue(), SupplierUtil.getBizPartner(bdSup.getPkValue(), "bd_supplier").getPkValue());
        assertNull(SupplierUtil.getBizPartner(bdSup.getPkValue(), "src_supplier"));
        assertNull(SupplierUtil.getBizPartner(0L, "bd_supplier"));
        assertEquals(bdSup.getPkValue(), SupplierUtil.getBdSuplierBySrcSupplier(
                BusinessDataServiceHelper.loadSingle(srcSup.getPkValue(), "src_supplier")).getPkValue());
        // the admin comes first
        assertEquals(Arrays.asList(22L, 21L), SupplierUtil.getUserIdsByBizPartner(id(partner)));
        assertEquals(22L, SupplierUtil.getUserIdByBizPartner(id(partner)));
        assertNull(SupplierUtil.getUserIdsByBizPartner(999L));
        assertEquals(0L, SupplierUtil.getUserIdByBizPartner(999L));
        DynamicObject bill = mul(newObj("src_supplierinvite"), "supplieruser", u21);
        assertEquals(new HashSet<>(Arrays.asList(21L)), SupplierUtil.getSupplierUserIdSet(bill, "supplieruser"));
    }

    @Test
    void j2_suppliersWithoutAccountAreKeyedByPartner() {
        DynamicObject p1 = save("bos_bizpartner", "name", "P1");
        DynamicObject p2 = save("bos_bizpartner", "name", "P2");
        DynamicObject a = save("bd_supplier", "name", "A", "bizpartner", p1);
        DynamicObject b = save("bd_supplier", "name", "B");
        DynamicObject c = save("bd_supplier", "name", "C", "bizpartner", p2);
        save("pur_supuser", "user", 21L, "bizpartner", p1, "enable", "1");
        save("pur_supuser", "user", 22L, "bizpartner", p2, "enable", "0");
        java.util.Map<Long, DynamicObject> in = new java.util.HashMap<>();
        for (DynamicObject s : new DynamicObject[] {a, b, c}) {
            in.put(id(s), s);
        }
        java.util.Map<Long, DynamicObject> out = SupplierUtil.getNoAccountSupplier(in);
        assertEquals(ids(p2), out.keySet());
        assertEquals("C", out.get(id(p2)).getString("name"));
    }

    @Test
    void j2_qualifiedUserIsTheAdminElseTheLatest() {
        DynamicObject old = newObj("pur_supuser", "modifytime", new Date(1000L));
        DynamicObject late = newObj("pur_supuser", "modifytime", new Date(5000L));
        DynamicObject undated = newObj("pur_supuser");
        assertEquals(late, SupplierUtil.getQualifiedSupplierUser(Arrays.asList(old, late, undated)));
        DynamicObject admin = newObj("pur_supuser", "isadmin", true);
        assertEquals(admin, SupplierUtil.getQualifiedSupplierUser(Arrays.asList(old, admin, late)));
        assertNull(SupplierUtil.getQualifiedSupplierUser(Arrays.asList(undated)));
    }

    @Test
    void j2_supplierKindChecks() {
        DynamicObject qz = save("bd_supplierstatus", "number", "QZGYS");
        DynamicObject s = save("bd_supplierstatus", "number", "S");
        assertTrue(SupplierUtil.isQZGYS(id(save("bd_supplier", "supplier_status", qz))));
        // a status whose number only ends the word is another status
        assertFalse(SupplierUtil.isQZGYS(id(save("bd_supplier", "supplier_status", s))));
        assertFalse(SupplierUtil.isQZGYS(id(save("bd_supplier", "name", "no status"))));
        assertTrue(SupplierUtil.isSupplierBaseData(newObj("bd_supplier")));
        assertFalse(SupplierUtil.isSupplierBaseData(newObj("src_supplier")));
        assertTrue(SupplierUtil.isBdSupplier(newObj("src_supplierinvite", "suppliertype", "bd_supplier")));
        assertFalse(SupplierUtil.isBdSupplier(null));
    }

    /** Bid-open rows of project 100: s1 (package 1), s2 (package 2) valid; s3 abandoned; s4 failed. */
    @Test
    void j3_projectSupplierLists() {
        long[] s = new long[5];
        for (int i = 1; i <= 4; i++) {
            s[i] = id(save("bd_supplier", "name", "S" + i));
        }
        save("src_bidopensupplier", "billid", 100L, "package", 1L, "supplier", s[1], "istender", "1", "isabandon", "0",
                "isdiscard", "0", "isaptitude", "1", "isinvite", "1", "isconfirm", "1");
        save("src_bidopensupplier", "billid", 100L, "package", 2L, "supplier", s[2], "istender", "1", "isabandon", "0",
                "isdiscard", "0", "isaptitude", "0", "isinvite", "1", "isconfirm", "0");
        save("src_bidopensupplier", "billid", 100L, "package", 1L, "supplier", s[3], "istender", "1", "isabandon", "1",
                "isdiscard", "0", "isaptitude", "0", "isinvite", "1", "isconfirm", "1");
        save("src_bidopensupplier", "billid", 100L, "package", 1L, "supplier", s[4], "istender", "1", "isabandon", "0",
                "isdiscard", "0", "isaptitude", "2", "isinvite", "1", "isconfirm", "1");
        save("src_bidopensupplier", "billid", 200L, "package", 1L, "supplier", s[2], "istender", "1");
        save("src_supplierinvite", "billid", 100L, "supplier", s[1]);
        save("src_enrollsupplier", "billid", 100L, "supplier", s[4]);

        assertEquals(set(s[1], s[2]), SupplierUtil.getValidSupplierIds(100L, 0L));
        assertEquals(set(s[1]), SupplierUtil.getValidSupplierIds(100L, 1L));
        assertEquals(set(s[1], s[3], s[4]), SupplierUtil.getInviteSupplierIds(100L, 1L));
        assertEquals(set(s[1]), SupplierUtil.getInviteSupplierIds(100L));
        assertEquals(set(1L), SupplierUtil.getInvitePackageIds(100L, s[1]));
        assertEquals(set(1L, 2L), SupplierUtil.getInvitePackageIds(100L, 0L));
        assertEquals(set(s[1], s[2], s[3], s[4]), SupplierUtil.getAllSupplierIds(100L));
        assertEquals(new HashSet<>(Arrays.asList("1_" + s[1], "1_" + s[3], "1_" + s[4])),
                SupplierUtil.getPackageId_SupplierIdSet(100L, 1L, 0L, "src_bidopensupplier"));
        assertTrue(SupplierUtil.getPackageId_SupplierIdSet(300L, 0L, 0L, "src_bidopensupplier").isEmpty());
        assertEquals(3, select("src_bidopensupplier", SupplierUtil.getValidInviteSupplierFilter(100L, 0L)).size());
        assertEquals(2, select("src_bidopensupplier", SupplierUtil.getValidConfirmSupplierFilter(100L, 0L)).size());
        DynamicObject[] reloaded = SupplierUtil.reloadSupplierArray("src_supplierinvite",
                select("src_supplierinvite", new QFilter("billid", "=", 100L)));
        assertEquals(s[1], reloaded[0].getLong("supplier.id"));
        assertTrue(SupplierUtil.getValidSupplierIds(300L, 0L).isEmpty());
    }

    @Test
    void j3_purchaseListAndItemSuppliers() {
        DynamicObject project = save("src_project", "billno", "P1");
        DynamicObject a = save("bd_supplier", "name", "A");
        DynamicObject b = save("bd_supplier", "name", "B");
        DynamicObject c = save("bd_supplier", "name", "C");
        save("src_purlistf7", "project", project, "purlist", 7L, "supplier", a, "entrystatus", "C", "result", "1");
        save("src_purlistf7", "project", project, "purlist", 7L, "supplier", b, "entrystatus", "A", "result", "1");
        save("src_purlistf7", "project", project, "purlist", 7L, "entrystatus", "C", "result", "1");
        save("src_purlistf7", "project", project, "purlist", 8L, "supplier", c, "entrystatus", "C", "result", "2");
        assertEquals(ids(a, b), SupplierUtil.getPurlistSupplierIds(id(project), 7L, null));
        assertEquals(ids(a), SupplierUtil.getPurlistSupplierIds(id(project), 7L, new QFilter("entrystatus", ">=", "C")));
        Set<Long> won = SupplierUtil.getContractSuppliers(id(project));
        won.remove(0L);
        assertEquals(ids(a), won);

        DynamicObject comp = newObj("src_itemsupplier", "parentid", String.valueOf(id(project)));
        DynamicObject row = comp.getDynamicObjectCollection("entryentity").addNew();
        row.set("purlist", 7L);
        mul(row, "supplier", b, c);
        save(comp);
        assertEquals(ids(b, c), SupplierUtil.getItemSupplierIds(id(project), 7L));
        assertTrue(SupplierUtil.getItemSupplierIds(id(project), 8L).isEmpty());
        assertTrue(SupplierUtil.getItemSupplierIds(999L, 7L).isEmpty());
    }

    static DynamicObject flow(String param, String value) {
        DynamicObject flow = newObj("pds_flowconfig", "number", "F" + param + value);
        DynamicObject row = flow.getDynamicObjectCollection("entryentity_para").addNew();
        row.set("parameter", save("pds_extdata", "number", param));
        row.set("paramvalue", value);
        save(flow);
        return flow;
    }

    @Test
    void j4_changingTheInvitedSupplierFillsItsRow() {
        DynamicObject sup = save("bd_supplier", "name", "Acme", "societycreditcode", "91X");
        DynamicObject user = save("pur_supuser", "user", 21L);
        FormView v = Forms.open("src_invitesupplier_chg");
        IDataModel m = v.getModel();
        m.createNewEntryRow("entrysupplier");
        m.createNewEntryRow("entrysupplier");
        m.setValue("package", save("src_packagef7", "name", "L1").getPkValue(), 0);
        m.setValue("suppliertype", "bd_supplier", 1);
        m.setValue("supplieruser", new Object[] {user.getPkValue()}, 1);
        m.setValue("supplier", sup.getPkValue(), 1);
        SupplierUtil.supplierChangedHandle(m, new PropertyChangedArgs(null, new ChangeData[] {
            new ChangeData(1, m.getEntryRowEntity("entrysupplier", 1), null, m.getValue("supplier", 1))}));
        DynamicObject row = m.getEntryRowEntity("entrysupplier", 1);
        assertEquals("Acme", row.getString("supname"));
        assertEquals("91X", row.getString("societycreditcode"));
        assertTrue(row.getDynamicObjectCollection("supplieruser").isEmpty());
        assertEquals(m.getValue("package", 0), row.get("package"));
        // a registered supplier (not base data) changes nothing
        SupplierUtil.supplierChangedHandle(m, new PropertyChangedArgs(null, new ChangeData[] {
            new ChangeData(0, m.getEntryRowEntity("entrysupplier", 0), null, save("src_supplier", "name", "R"))}));
        assertEquals("", m.getEntryRowEntity("entrysupplier", 0).getString("supname"));
        // the users invited for the project go to the row
        save("src_supplierinvite", "billid", 100L, "supplier", sup);
        save(mul(newObj("src_supplierinvite", "billid", 100L, "supplier", sup), "supplieruser", user));
        SupplierUtil.setSupplierUser2Entry(m, 1, 100L, id(sup));
        assertEquals(ids(user), MultiBasedataUtils.getBasedataIdSet(row, "supplieruser"));
    }

    @Test
    void j4_agencyFlagsFollowTheSameSupplierOnEveryRow() {
        DynamicObject a = save("bd_supplier", "name", "A");
        DynamicObject b = save("bd_supplier", "name", "B");
        for (String manageType : new String[] {"1", "2"}) {
            FormView project = Forms.open("src_project");
            project.getModel().setValue("managetype", manageType);
            FormShowParameter p = new FormShowParameter();
            p.setFormId("src_invitesupplier_chg");
            FormView v = Forms.open(p, project);
            IDataModel m = v.getModel();
            for (DynamicObject sup : new DynamicObject[] {a, b, a}) {
                m.setValue("supplier", sup.getPkValue(), m.createNewEntryRow("entrysupplier"));
            }
            m.setValue("ispuragent", true, 0);
            m.setValue("isfeeagent", true, 0);
            SupplierUtil.isPuragentChangedHandle(v, 0, "ispuragent", "isfeeagent");
            boolean agency = "2".equals(manageType);
            assertEquals(agency, m.getEntryRowEntity("entrysupplier", 2).getBoolean("ispuragent"));
            assertEquals(agency, m.getEntryRowEntity("entrysupplier", 2).getBoolean("isfeeagent"));
            assertFalse(m.getEntryRowEntity("entrysupplier", 1).getBoolean("ispuragent"));
        }
    }

    @Test
    void j5_inviteRowIsFilledAsInvitedConfirmedAndSelected() {
        DynamicObject sup = save("bd_supplier", "name", "Acme", "societycreditcode", "91X");
        DynamicObject row = newObj("src_supplierinvite");
        SupplierUtil.setInviteSupplierEntry(row, sup, 100L, 5L);
        assertEquals("Acme", row.getString("supname"));
        assertEquals(id(sup), row.getLong("supplier.id"));
        assertEquals(5L, row.getLong("package.id"));
        // the flags are the texts every reader compares with
        assertEquals("1", row.get("isinvite"));
        assertEquals("1", row.get("isconfirm"));
        assertEquals("1", row.get("isselect"));
        assertEquals("9", row.get("source"));
        assertEquals("B", row.get("publishstatus"));
        assertEquals(1L, row.getLong("publisher.id"));
        save(row);
        assertEquals(ids(row), select("src_supplierinvite",
                new QFilter("isinvite", "=", "1").and("isconfirm", "=", "1").and("isselect", "=", "1")));

        DynamicObject target = newObj("src_enrollsupplier", "suppliertype", "src_supplier");
        SupplierUtil.setBdSupplierInfo(id(sup), target);
        assertEquals("bd_supplier", target.get("suppliertype"));
        assertEquals("91X", target.get("societycreditcode"));
        assertEquals(id(sup), target.getLong("supplier.id"));
    }

    @Test
    void j5_usersAndAgencyFlagCopiedFromTheInviteRows() {
        DynamicObject sup = save("bd_supplier", "name", "A");
        DynamicObject u1 = save("pur_supuser", "user", 21L);
        DynamicObject u2 = save("pur_supuser", "user", 22L);
        save(mul(newObj("src_supplierinvite", "billid", 100L, "supplier", sup), "supplieruser", u1));
        save(mul(newObj("src_supplierinvite", "billid", 100L, "supplier", sup, "ispuragent", "1"), "supplieruser", u2));
        DynamicObject payment = newObj("src_enrollsupplier", "ispuragent", "0");
        SupplierUtil.setSupplierUser(payment, 100L, id(sup));
        SupplierUtil.setIsPurAgent(payment, 100L, id(sup));
        assertEquals(ids(u1, u2), MultiBasedataUtils.getBasedataIdSet(payment, "supplieruser"));
        assertEquals("1", payment.get("ispuragent"));
        DynamicObject other = newObj("src_enrollsupplier", "ispuragent", "0");
        SupplierUtil.setSupplierUser(other, 200L, id(sup));
        SupplierUtil.setIsPurAgent(other, 200L, id(sup));
        assertTrue(other.getDynamicObjectCollection("supplieruser").isEmpty());
        assertEquals("0", other.get("ispuragent"));
        assertNull(SupplierUtil.getSupplierUser(200L, id(sup)));
    }

    @Test
    void j5_enrollRowFromAnEnrollBill() {
        PdsEnrollContext ctx = new PdsEnrollContext();
        ctx.setProjectId(100L);
        ctx.setSupplierId(7L);
        ctx.setBillObj(newObj("tnd_bidenroll", "linkman", "Li", "phone", "139", "remark", "r"));
        DynamicObject row = SupplierUtil.createSupplierObj("src_enrollsupplier", ctx, 3, 5L);
        assertTrue(id(row) > 0);
        assertEquals(100L, row.getLong("billid"));
        assertEquals("100", row.get("parentid"));
        assertEquals(3, row.getInt("fseq"));
        assertEquals(7L, row.getLong("supplier.id"));
        assertEquals(5L, row.getLong("package.id"));
        assertEquals("Li", row.get("linkman"));
    }

    @Test
    void j5_enrollRowsCreatedForInvitedSuppliersOnlyOnce() {
        DynamicObject a = save("bd_supplier", "name", "A");
        DynamicObject b = save("bd_supplier", "name", "B");
        DynamicObject project = save("src_project", "managetype", "1");
        long pid = id(project);
        save("src_supplierinvite", "billid", pid, "supplier", a, "package", 1L, "supname", "A");
        save("src_supplierinvite", "billid", pid, "supplier", b, "package", 1L, "supname", "B");
        save("src_supplierinvite", "billid", pid, "supplier", b, "package", 2L, "supname", "B");
        save("src_enrollsupplier", "billid", pid, "supplier", a, "package", 1L);
        SupplierUtil.createEnrollSupEntry(project);
        SupplierUtil.createEnrollSupEntry(project);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_enrollsupplier", "supplier.id,supname,isselect",
                new QFilter("billid", "=", pid).toArray());
        assertEquals(2, rows.size());
        assertEquals("B", rows.get(1).getString("supname"));
        assertEquals("1", rows.get(1).getString("isselect"));
        // per package: b's second package gets its own row
        project.set("managetype", "2");
        SupplierUtil.createEnrollSupEntry(project);
        assertEquals(3, QueryServiceHelper.query("src_enrollsupplier", "id", new QFilter("billid", "=", pid).toArray()).size());
    }

    @Test
    void j6_addSupplierFilterFollowsTheFlowSetting() {
        DynamicObject a = save("bd_supplier", "name", "A");
        DynamicObject b = save("bd_supplier", "name", "B");
        String[] settings = {"0", "1", "2"};
        Set<?>[] expected = {ids(b), ids(a), ids(a, b)};
        for (int i = 0; i < settings.length; i++) {
            DynamicObject project = save("src_project", "srctype", flow("isAddInviteSupplier", settings[i]));
            save("src_supplierinvite", "billid", id(project), "supplier", a);
            DynamicObject bill = newObj("src_invitesupplier_chg", "projectf7", project);
            QFilter filter = SupplierUtil.getAddSupplierFilter(bill, newObj("src_project"), id(project), 0L);
            assertEquals(expected[i], filter == null ? ids(a, b) : select("bd_supplier", filter));
        }
        // the tool opened from a bill that adds no suppliers gets no filter; a bill without project neither
        DynamicObject project = save("src_project", "srctype", flow("isAddInviteSupplier", "0"));
        save("src_supplierinvite", "billid", id(project), "supplier", a);
        DynamicObject tool = newObj("pds_invitehelper", "project", project);
        assertNull(SupplierUtil.getAddSupplierFilter(tool, newObj("src_project"), id(project), 0L));
        assertEquals(ids(b), select("bd_supplier",
                SupplierUtil.getAddSupplierFilter(tool, newObj("src_invitesupplier_chg"), id(project), 0L)));
        assertEquals("2", SupplierUtil.getAddSupplierType(newObj("src_invitesupplier_chg")));
    }

    @Test
    void j6_excludedSuppliersPerKindOfBill() {
        DynamicObject project = save("src_project", "billno", "P");
        long pid = id(project);
        DynamicObject a = save("bd_supplier", "name", "A");
        DynamicObject b = save("bd_supplier", "name", "B");
        save("src_purlistf7", "project", project, "purlist", 7L, "supplier", a, "entrystatus", "C");
        save("src_purlistf7", "project", project, "purlist", 7L, "supplier", b, "entrystatus", "B");
        DynamicObject add = newObj("src_addsupplier");
        assertEquals(set(), select("bd_supplier", SupplierUtil.getExcludedSupplierFilter(add, newObj("src_project"), pid, 7L)));
        assertEquals(ids(b), select("bd_supplier",
                SupplierUtil.getExcludedSupplierFilter(add, newObj("src_negotiatebill"), pid, 7L)));
        assertNull(SupplierUtil.getExcludedSupplierFilter(newObj("src_itemsupplier_chg"), add, pid, 7L));
        assertNull(SupplierUtil.getProjectSupplierFilter(pid));
    }

    static Set<Long> set(Long... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    static void save(DynamicObject obj) {
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {obj});
    }
}
