/*
 * Checks how an extension parameter is resolved for a flow config. flow saves a pds_flowconfig
 * with one parameter row and returns its key. A src_extendparam row can give one project its own
 * value. The last value argument of each lookup is the default that comes back when nothing usable
 * is found.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;

/** A flow parameter, overridden per project, read through the request cache. */
class ExtParameterUtilsTest extends JobTest {

    /**
     * Saving assigns the primary key, which is then unboxed to a long for the lookups.
     */
    private static long flow(String number, DynamicObject parameter, String value) {
        DynamicObject flow = newObj("pds_flowconfig", "number", number);
        DynamicObject row = flow.getDynamicObjectCollection("entryentity_para").addNew();
        row.set("parameter", parameter);
        row.set("paramvalue", value);
        SaveServiceHelper.save(new DynamicObject[] {flow});
        return (Long) flow.getPkValue();
    }

    @Test
    void projectValueWinsOnlyForItsOwnProject() {
        DynamicObject param = save("pds_extdata", "number", "isopenbysupplier", "name", "Open by supplier");
        long flowId = flow("F1", param, "1");
        DynamicObject p1 = save("src_project", "billno", "P1");
        DynamicObject p2 = save("src_project", "billno", "P2");
        // Only P1 gets an override, "0"; P2 has none and so sees the flow's "1".
        save("src_extendparam", "project", p1, "parameter", param, "paramvalue", "0");
        long id1 = (Long) p1.getPkValue();
        long id2 = (Long) p2.getPkValue();

        assertEquals("1", ExtParameterUtils.getExtParameterValueById("pds_flowconfig", flowId, "isopenbysupplier", "x", id2));
        assertEquals("0", ExtParameterUtils.getExtParameterValueById("pds_flowconfig", flowId, "isopenbysupplier", "x", id1));
        // Repeating the two lookups in the same order checks that a value read for one project is
        // never returned for the other.
        assertEquals("1", ExtParameterUtils.getExtParameterValueById("pds_flowconfig", flowId, "isopenbysupplier", "x", id2));
        assertEquals("0", ExtParameterUtils.getExtParameterValueById("pds_flowconfig", flowId, "isopenbysupplier", "x", id1));
        // A lookup by flow number carries no project, so it gets the flow's own value "1".
        assertEquals("1", ExtParameterUtils.getExtParameterValueByNumber("pds_flowconfig", "F1", "isopenbysupplier", "x"));
    }

    @Test
    void blankOrUnknownParametersGiveTheDefault() {
        DynamicObject param = save("pds_extdata", "number", "autoquery");
        // A single space is stored as the value, which the lookup treats as blank.
        long flowId = flow("F2", param, " ");
        // A blank value yields the Integer default 24 unchanged; project id 0 names no project.
        assertEquals(24, ExtParameterUtils.getExtParameterValueById("pds_flowconfig", flowId, "autoquery", 24, 0L));
        // An unknown parameter number on an existing flow, and next an unknown flow number, both
        // fall back to the default "d".
        assertEquals("d", ExtParameterUtils.getExtParameterValueByNumber("pds_flowconfig", "F2", "nosuchparam", "d"));
        assertEquals("d", ExtParameterUtils.getExtParameterValueByNumber("pds_flowconfig", "NOFLOW", "autoquery", "d"));
        // convertToBoolen gives true for the string "1" and for Boolean.TRUE, but false for the
        // string "TRUE" and for null.
        assertTrue(ExtParameterUtils.convertToBoolen("1") && ExtParameterUtils.convertToBoolen(Boolean.TRUE));
        assertFalse(ExtParameterUtils.convertToBoolen("TRUE") || ExtParameterUtils.convertToBoolen(null));
    }
}
