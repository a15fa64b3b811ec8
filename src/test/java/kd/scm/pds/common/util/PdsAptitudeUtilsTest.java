/*
 * Checks PdsAptitudeUtils against saved bid-opening rows. isOpenApt is tried on two projects: one
 * whose flow parameter isopenbysupplier is false, where a src_bidopenpackage row decides the
 * result, and one where it is true, where src_supplieropen rows decide.
 * getAptitudeInvalidSupplierIds is tried in two key modes on one set of supplier rows. Each
 * project is saved with a flow built by PdsCommonUtilsDataTest.flow, so the parameter record
 * exists before the project refers to it.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.JobTest;

class PdsAptitudeUtilsTest extends JobTest {

    private static DynamicObject project(boolean openBySupplier) {
        // The flow number is "F" plus the flag, so the two calls build separate flows, "Ffalse"
        // and "Ftrue", and neither reuses the other's parameter row.
        return save("src_project", "srctype",
                PdsCommonUtilsDataTest.flow("F" + openBySupplier, "isopenbysupplier", String.valueOf(openBySupplier)));
    }

    @Test
    void aptitudeOpenedByPackageOrBySupplier() {
        DynamicObject byPackage = project(false);
        assertFalse(PdsAptitudeUtils.isOpenApt(byPackage, "isaptopen"));
        save("src_bidopenpackage", "billid", byPackage.getPkValue(), "isaptopen", true);
        assertTrue(PdsAptitudeUtils.isOpenApt(byPackage, "isaptopen"));
        // The package row sets only isaptopen, so asking for istecopen on the same project still
        // gives false.
        assertFalse(PdsAptitudeUtils.isOpenApt(byPackage, "istecopen"));

        DynamicObject bySupplier = project(true);
        save("src_bidopenpackage", "billid", bySupplier.getPkValue(), "isaptopen", true);
        save("src_supplieropen", "billid", bySupplier.getPkValue(), "isaptopen", true, "istender", "1",
                "isdiscard", "0", "isaptitude", "2");
        // The package row and a supplier row with isaptopen set are both present, yet the result
        // stays false while that supplier row carries isaptitude "2". It turns true only after a
        // row with "1" is saved.
        assertFalse(PdsAptitudeUtils.isOpenApt(bySupplier, "isaptopen"));
        save("src_supplieropen", "billid", bySupplier.getPkValue(), "isaptopen", true, "istender", "1",
                "isdiscard", "0", "isaptitude", "1");
        assertTrue(PdsAptitudeUtils.isOpenApt(bySupplier, "isaptopen"));
    }

    @Test
    void suppliersFailingTheAptitudeCheck() {
        save("src_bidopensupplier", "billid", 100L, "supplier", 7L, "package", 1L, "isaptitude", "2");
        save("src_bidopensupplier", "billid", 100L, "supplier", 7L, "package", 2L, "isaptitude", "2");
        save("src_bidopensupplier", "billid", 100L, "supplier", 8L, "package", 1L, "isaptitude", "1");
        // Mode "1" gives bare supplier ids, so supplier 7's two package rows collapse into one
        // "7". Mode "2" gives supplier_package keys. Supplier 8, whose row has "1", appears in
        // neither result.
        assertEquals(new HashSet<>(Arrays.asList("7")), PdsAptitudeUtils.getAptitudeInvalidSupplierIds(100L, "1"));
        assertEquals(new HashSet<>(Arrays.asList("7_1", "7_2")),
                PdsAptitudeUtils.getAptitudeInvalidSupplierIds(100L, "2"));
    }
}
