/*
 * Tests PdsHyperLinkUtils on the tnd_quotebill list. A click on the named entry column looks up
 * the target bill by the bill number in the clicked entry row, cancels the list's own handling and
 * opens the target in view mode in a new main tab. A number with no bill shows a tip, a click on
 * another column is left alone, and the bill-id variant does nothing when the reference is empty.
 */
package kd.scm.pds.common.util;

import static kd.scm.pds.common.util.SupplierUtilTest.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.BillList;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;

/** A hyperlink on a list entry row opens the bill it names. */
class PdsHyperLinkUtilsTest extends JobTest {

    /**
     * Selects the bill's first entry row in the billlistap grid and builds click args for the
     * given column at row 0, which is where the utility reads the clicked row from.
     */
    private static HyperLinkClickArgs clickRow(FormView list, DynamicObject bill, String field) {
        ListSelectedRow row = new ListSelectedRow(bill.getPkValue());
        row.setEntryEntityKey("entryentity");
        // quote() adds exactly one entry row, so index 0 is that row.
        row.setEntryPrimaryKeyValue(bill.getDynamicObjectCollection("entryentity").get(0).getPkValue());
        BillList grid = list.getControl("billlistap");
        grid.select(row);
        return new HyperLinkClickArgs(new HyperLinkClickEvent(grid, field, 0));
    }

    private static DynamicObject quote(String srcBillNo) {
        DynamicObject q = newObj("tnd_quotebill", "billno", "Q-" + srcBillNo);
        // srcbillno on the entry row is the number the link resolves against src_negotiatebill.
        q.getDynamicObjectCollection("entryentity").addNew().set("srcbillno", srcBillNo);
        return store(q);
    }

    @Test
    void entryBillNumberOpensTheTargetBillForViewing() {
        DynamicObject target = save("src_negotiatebill", "billno", "N-9");
        FormView list = ListSelectUtilsTest.list("tnd_quotebill");
        HyperLinkClickArgs args = clickRow(list, quote("N-9"), "srcbillno");
        PdsHyperLinkUtils.listOpenFormByEntryBillNo(list, args, "srcbillno", "src_negotiatebill");
        // A cancelled event means the list's default link handling is suppressed.
        assertTrue(args.isCancel());
        BillShowParameter shown = (BillShowParameter) list.shownForms.get(0);
        assertEquals(target.getPkValue(), shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        // The child form opened from the list shows the target's billno.
        assertEquals("N-9", list.children.values().iterator().next().getModel().getValue("billno"));
    }

    @Test
    void missingTargetShowsATipAndOtherFieldsAreLeftAlone() {
        FormView list = ListSelectUtilsTest.list("tnd_quotebill");
        DynamicObject q = quote("N-404");
        HyperLinkClickArgs other = clickRow(list, q, "billno");
        PdsHyperLinkUtils.listOpenFormByEntryBillNo(list, other, "srcbillno", "src_negotiatebill");
        // The click was on billno, not the configured srcbillno column, so nothing is cancelled or
        // shown.
        assertFalse(other.isCancel());
        assertTrue(list.messages.isEmpty());
        PdsHyperLinkUtils.listOpenFormByEntryBillNo(list, clickRow(list, q, "srcbillno"), "srcbillno", "src_negotiatebill");
        assertEquals("目标单据不存在，或已被删除，无法打开。", list.lastMessage("tip").text);
        assertTrue(list.shownForms.isEmpty());
        // the header-id variant opens nothing and stays silent when the reference is empty
        PdsHyperLinkUtils.listOpenFormByBillId(list, clickRow(list, q, "project"), "project", "project", "src_project");
        // Only the earlier tip remains, so the empty project reference added no message.
        assertEquals(1, list.messages.size());
        assertTrue(list.shownForms.isEmpty());
    }
}
