/*
 * Checks moving bos_bizpartneruser ids in and out of the supplieruser multi-basedata field. The
 * field is used both on an open pds_supencryptdetail form model and on a bare bill object.
 * getBasedataIdSet reads the field back as a set of ids, compared against sets built by ids from
 * SupplierUtilTest. The second test copies link rows from one bill to another through
 * DynamicObjectUtil.
 */
package kd.scm.pds.common.util;

import static kd.scm.pds.common.util.SupplierUtilTest.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.pds.common.JobTest;
import standin.form.Forms;

/** Multi-basedata fields set on a form model and a bill object, and read back. */
class MultiBasedataUtilsTest extends JobTest {

    @Test
    void idsGoIntoAModelFieldAndABillAndComeBackAsASet() {
        DynamicObject u1 = save("bos_bizpartneruser", "user", 11L);
        DynamicObject u2 = save("bos_bizpartneruser", "user", 12L);
        IDataModel model = Forms.open("pds_supencryptdetail").getModel();
        MultiBasedataUtils.setMultiBasedataForModel(model, ids(u1, u2), "supplieruser");
        // The ids come back as a set, so row order is not checked.
        assertEquals(ids(u1, u2), MultiBasedataUtils.getBasedataIdSet(model.getDataEntity(), "supplieruser"));
        // an empty selection leaves the field as it was
        MultiBasedataUtils.setMultiBasedataForModel(model, Collections.<Long>emptySet(), "supplieruser");
        assertEquals(2, model.getDataEntity().getDynamicObjectCollection("supplieruser").size());

        DynamicObject bill = newObj("pds_supencryptdetail");
        // The model field's collection is passed in, and its referenced ids end up on the new
        // bill.
        MultiBasedataUtils.setMultiBasedataForObject(bill, model.getDataEntity().getDynamicObjectCollection("supplieruser"),
                "supplieruser");
        assertEquals(ids(u1, u2), MultiBasedataUtils.getBasedataIdSet(bill, "supplieruser"));
        // Setting one id replaces the field's contents instead of adding to them, so only u2
        // remains.
        MultiBasedataUtils.setMultiBasedataForBillObj(bill, (Long) u2.getPkValue(), "supplieruser");
        assertEquals(ids(u2), MultiBasedataUtils.getBasedataIdSet(bill, "supplieruser"));
        // getMultiBasedataObjs returns the referenced rows, so the single row's key is u2's.
        assertEquals(Arrays.asList(u2.getPkValue()), Arrays.asList(MultiBasedataUtils
                .getMultiBasedataObjs(bill.getDynamicObjectCollection("supplieruser")).get(0).getPkValue()));
        // a field that is no multi-basedata gives an empty set
        assertTrue(MultiBasedataUtils.getBasedataIdSet(bill, "opentype").isEmpty());
    }

    @Test
    void fetchedLinkRowsAreCopiedOnceEach() {
        DynamicObject u1 = save("bos_bizpartneruser", "user", 11L);
        DynamicObject u2 = save("bos_bizpartneruser", "user", 12L);
        DynamicObject source = newObj("pds_supencryptdetail");
        // The set overload fills the source bill with both users.
        MultiBasedataUtils.setMultiBasedataForBillObj(source, ids(u1, u2), "supplieruser");
        DynamicObject target = newObj("pds_supencryptdetail");
        DynamicObjectUtil.setMulBdData(target, source.getDynamicObjectCollection("supplieruser"), "supplieruser");
        // Two link rows in give two rows out, one per user, and getMulId returns both ids.
        assertEquals(2, target.getDynamicObjectCollection("supplieruser").size());
        assertEquals(ids(u1, u2), new HashSet<>(DynamicObjectUtil.getMulId(target.getDynamicObjectCollection("supplieruser"))));
    }
}
