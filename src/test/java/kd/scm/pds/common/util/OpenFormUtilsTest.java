/*
 * Checks the form openers against a form view that records the forms it shows and the child pages
 * it holds. openBaseF7Page builds a lookup list from a parameter map, a filter and a callback.
 * openBillPage opens a stored bill for viewing, or a new bill with no key. openDynamicPage reuses
 * a page id only while a child page with that id is open.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** The page openers. */
class OpenFormUtilsTest extends JobTest {

    @Test
    void f7ListCarriesItsLookupSelectionOrderAndSize() {
        FormView v = Forms.open("tnd_quotebill");
        Map<String, Object> params = new HashMap<>();
        params.put("orderby", "number desc");
        params.put("select_ids", new Object[] {7L});
        params.put("mustinput", Boolean.TRUE);
        // The orderby, select_ids and mustinput entries become the list's sort order, preselected
        // rows and must-input flag; lookup and multi-select are set although the map does not ask
        // for them.
        OpenFormUtils.openBaseF7Page(v, "bd_supplier", ShowType.Modal, params, new QFilter("name", "=", "S"),
                new CloseCallBack("x.Plugin", "supplier"));
        ListShowParameter f7 = (ListShowParameter) v.shownForms.get(0);
        assertEquals("bos_listf7", f7.getFormId());
        assertEquals("bd_supplier", f7.getBillFormId());
        assertTrue(f7.isLookUp() && f7.isMultiSelect() && f7.getMustInput());
        assertArrayEquals(new Object[] {7L}, f7.getSelectedRows());
        assertEquals("number desc", f7.getListFilterParameter().getOrderBy());
        // The list opens with an inline width of 800.
        assertEquals("800", f7.getOpenStyle().getInlineStyleCss().getWidth());
        assertEquals("supplier", f7.getCloseCallBack().getActionId());
    }

    @Test
    void billPageOpensStoredBillsOnlyAndReusesOpenPages() {
        FormView v = Forms.open("tnd_quotebill");
        Object q = save("tnd_quotebill", "billno", "Q1").getPkValue();
        // The stored bill opens as a child page whose model holds Q1.
        OpenFormUtils.openBillPage(v, "tnd_quotebill", q, BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
        FormView child = v.children.values().iterator().next();
        assertEquals("Q1", child.getModel().getValue("billno"));
        // A key of 0L with ADDNEW gives a show parameter with a null pk id.
        OpenFormUtils.openBillPage(v, "tnd_quotebill", 0L, BillOperationStatus.ADDNEW, ShowType.Modal, null, null);
        assertNull(((BillShowParameter) v.shownForms.get(1)).getPkId());

        // The child's page is still open, so its page id is reused and no child is added, which
        // leaves two.
        OpenFormUtils.openDynamicPage(v, "pds_print_pdf", ShowType.Modal, null, null, child.getPageId());
        assertEquals(child.getPageId(), v.shownForms.get(2).getPageId());
        assertEquals(2, v.children.size());
        // No open child has this id, so a fresh page id is made and a third child appears.
        OpenFormUtils.openDynamicPage(v, "pds_print_pdf", ShowType.Modal, null, null, "closedpage");
        FormShowParameter fresh = v.shownForms.get(3);
        assertNotEquals("closedpage", fresh.getPageId());
        assertEquals(3, v.children.size());
    }
}
