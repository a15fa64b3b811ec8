/*
 * Checks which key a bill list reports. list opens a bos_list form for a bill form id. selectOne
 * returns 0 for an empty list and the first row's key when nothing is selected, and it can read a
 * field of the selected bill instead. getListSelectPrimaryKeys returns every selected key.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** Reading the selected (or first) row of a bill list. */
class ListSelectUtilsTest extends JobTest {

    static FormView list(String billFormId) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(billFormId);
        return Forms.open(p);
    }

    @Test
    void focusedRowElseFirstRowElseZero() {
        // No quote bill exists yet, so the list has no rows and the result is 0L.
        assertEquals(0L, ListSelectUtils.selectOne(list("tnd_quotebill")));
        DynamicObject project = save("src_project", "billno", "P1");
        DynamicObject q1 = save("tnd_quotebill", "billno", "Q1");
        DynamicObject q2 = save("tnd_quotebill", "billno", "Q2", "project", project);
        FormView v = list("tnd_quotebill");
        // With nothing selected, q1, the first saved bill, is returned.
        assertEquals(q1.getPkValue(), ListSelectUtils.selectOne(v));
        ((BillList) v.getControl("billlistap")).select(q2.getPkValue(), q1.getPkValue());
        // q2 is passed first to select, and the value read is q2's project, since q1 has no
        // project.
        assertEquals(project.getPkValue(), ListSelectUtils.selectOne(v, "tnd_quotebill", "project.id"));
        assertEquals(new HashSet<>(Arrays.asList(q1.getPkValue(), q2.getPkValue())),
                ListSelectUtils.getListSelectPrimaryKeys(v));
        ((BillList) v.getControl("billlistap")).select();
        assertTrue(ListSelectUtils.getListSelectPrimaryKeys(v).isEmpty());
    }
}
