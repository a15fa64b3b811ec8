/*
 * Tests PdsCostDetailUtils. It covers billstatus sync on audit and unaudit, parameter maps,
 * linking parent entry ids between two bills, choosing which bill id to use, totals over top-level
 * rows, pushing cost totals into a purchase-list row on an open parent view, and opening the
 * cost-detail query from a list hyperlink. openSaved saves a bill and opens it by pk, optionally
 * under a parent, so the utilities can read a stored bill in a view chain. Amounts are compared
 * with compareTo, so scale does not matter.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

public class PdsCostDetailUtilsTest extends JobTest {

    /**
     * BigDecimal.equals also compares scale, so assertions here use compareTo on these values.
     */
    private static BigDecimal dec(String v) {
        return new BigDecimal(v);
    }

    /** Saves the bill and opens it in its form (shared by the cost-detail tests). */
    public static FormView openSaved(DynamicObject bill, FormView parent) {
        // Saving first gives the bill a pk for setPkId. The form id comes from the entity type, so
        // any bill type can be opened this way.
        SaveServiceHelper.save(new DynamicObject[] {bill});
        BillShowParameter p = new BillShowParameter();
        p.setFormId(bill.getDataEntityType().getName());
        p.setPkId(bill.getPkValue());
        return Forms.open(p, parent);
    }

    @Test
    void syncStatusOnAuditAndUnaudit() {
        DynamicObject c1 = save("src_costdetail", "billstatus", "A");
        DynamicObject c2 = save("src_costdetail", "billstatus", "A");
        // c1 is passed twice, and a duplicate must not break the audit. Auditing sets every bill
        // to "C".
        PdsCostDetailUtils.handleCostDetail("src_costdetail", new DynamicObject[] {c1, c2, c1}, true);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_costdetail", "id,billstatus", null);
        assertTrue(rows.stream().allMatch(r -> "C".equals(r.getString("billstatus"))));
        // Unauditing takes queried rows, not loaded bills, and sets the status back to "A".
        PdsCostDetailUtils.handleCostDetail("src_costdetail", rows, false);
        assertEquals("A", BusinessDataServiceHelper.loadSingle(c2.getPkValue(), "src_costdetail").getString("billstatus"));
    }

    @Test
    void paramMapAndEntryIdHelpers() {
        DynamicObject project = save("src_project", "sourcetype", save("pds_extdata"), "srctype", save("pds_flowconfig"));
        DynamicObject bill = newObj("src_costdetail", "project", project, "category", save("bd_materialcategory"));
        // The map takes the project pk, the project's srctype id and the bill's category id.
        Map<String, Object> map = PdsCostDetailUtils.getParamMap(bill);
        assertEquals(project.getPkValue(), map.get("project"));
        assertEquals(project.get("srctype.id"), map.get("srctype"));
        assertEquals(bill.get("category.id"), map.get("category"));
        // Without a project, the project key is left out instead of being null.
        assertFalse(PdsCostDetailUtils.getParamMap(newObj("src_costdetail")).containsKey("project"));

        DynamicObject comp = newObj("src_costcomp");
        DynamicObjectCollection rows = comp.getDynamicObjectCollection("entryentity");
        rows.addNew().set("id", 501L);
        rows.addNew().set("id", 502L);
        rows.addNew().set("pid", 502L);
        DynamicObject copy = newObj("src_costcomp");
        for (long id = 901; id <= 903; id++) {
            copy.getDynamicObjectCollection("entryentity").addNew().set("id", id);
        }
        // Parents are matched by position. The third source row's pid 502 is the id at index 1, so
        // the third copied row gets 902, the copy's id at index 1.
        PdsCostDetailUtils.setParentEntryId(comp, copy);
        assertEquals(902L, copy.getDynamicObjectCollection("entryentity").get(2).getLong("pid"));
        // A zero quantity makes the ratio 0.5 the result.
        assertEquals(0, dec("0.5").compareTo(PdsCostDetailUtils.getQtyAndRatio(BigDecimal.ZERO, dec("0.5"))));
    }

    @Test
    void chooseCostDetailBillId() {
        DynamicObject row = newObj("src_purlistf7", "srcentryid", 11L, "turns", "01",
                "purlist", newObj("src_purlistf7", "id", 22L));
        assertEquals(11L, PdsCostDetailUtils.getCostDetailBillId("src_negotiatebill", "src_costdetail", row));
        assertEquals(11L, PdsCostDetailUtils.getCostDetailBillId("src_project", "tnd_costdetail", row));
        assertEquals(22L, PdsCostDetailUtils.getCostDetailBillId("src_decision", "src_costdetail", row));
        row.set("turns", "00");
        // After turns changes to "00", the same project and tnd pair picks the purlist id, 22.
        assertEquals(22L, PdsCostDetailUtils.getCostDetailBillId("src_project", "tnd_costdetail", row));
        // The project and src_costdetail pair matches neither case and gives 0.
        assertEquals(0L, PdsCostDetailUtils.getCostDetailBillId("src_project", "src_costdetail", row));
    }

    @Test
    void totalOfTopLevelRows() {
        DynamicObject bill = newObj("src_costdetail");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        rows.addNew().set("amount", dec("100"));
        // Only rows with pid 0 count toward the totals, so 100 counts and the 40 under pid 7 does
        // not.
        rows.get(0).set("pid", 0L);
        rows.addNew().set("amount", dec("40"));
        rows.get(1).set("pid", 7L);
        // This row never sets pid and still adds its 50 to the tax total.
        rows.addNew().set("taxamount", dec("50"));
        PdsCostDetailUtils.calcTotalAmount(bill);
        assertEquals(0, dec("100").compareTo(bill.getBigDecimal("sumamount")));
        assertEquals(0, dec("50").compareTo(bill.getBigDecimal("sumtaxamount")));
    }

    @Test
    void pushTotalsToPurchaseListRow() {
        DynamicObject purlist = newObj("src_purlist");
        purlist.getDynamicObjectCollection("entryentity").addNew().set("qty", dec("3"));
        purlist.getDynamicObjectCollection("entryentity").addNew().set("qty", dec("4"));
        // The purchase list is saved and opened as the parent, so the update reaches its model
        // through the view chain.
        FormView parent = openSaved(purlist, null);
        long rowId = purlist.getDynamicObjectCollection("entryentity").get(1).getLong("id");
        PdsCostDetailUtils.updatePurlistValue(openSaved(newObj("src_costdetail", "costdetailtpl", save("src_costdetailtpl"),
                "purlist", newObj("src_purlistf7", "id", rowId), "sumamount", dec("100"), "sumtaxamount", dec("113")), parent));
        DynamicObject row = parent.getModel().getEntryRowEntity("entryentity", 1);
        assertEquals(0, dec("113").compareTo(row.getBigDecimal("taxamount")));
        // The price is the tax-exclusive total divided by the row's quantity: 100 / 4 = 25.
        assertEquals(0, dec("25").compareTo(row.getBigDecimal("price")));
        assertEquals("1", row.getString("costdetail"));

        PdsCostDetailUtils.updatePurlistValue(openSaved(newObj("tnd_costdetail", "costdetailtpl", save("src_costdetailtpl"),
                "purlist", newObj("src_purlistf7", "id", rowId)), parent));
        // The second push carries no sums, and the row's amount is still 100 after it.
        assertEquals(0, dec("100").compareTo(row.getBigDecimal("amount")));
    }

    @Test
    void openCostDetailQueryFromList() {
        DynamicObject project = save("src_project");
        DynamicObject supplier = save("bd_supplier");
        DynamicObject row = save("src_purlistf7", "costdetail", "1", "project", project, "supplier", supplier);
        // The cost detail points at the purchase-list row, project and supplier, and the query is
        // expected to open this record.
        DynamicObject cost = save("src_costdetail", "purlist", row.getPkValue(), "project", project, "supplier", supplier);
        FormView list = ListSelectUtilsTest.list("src_purlistf7");
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list, "costdetail", 0));
        PdsCostDetailUtils.costDetailQuery(list, args);
        // The default hyperlink handling is cancelled, and the query form opens with the cost pk.
        assertTrue(args.isCancel());
        BillShowParameter shown = (BillShowParameter) list.shownForms.get(0);
        assertEquals("src_costdetailquery", shown.getFormId());
        assertEquals(cost.getPkValue(), shown.getPkId());

        // The row is re-saved with costdetail "0". The next click must only show a tip and open no
        // second form.
        save("src_purlistf7", "id", row.getPkValue(), "costdetail", "0");
        PdsCostDetailUtils.costDetailQuery(list, new HyperLinkClickArgs(new HyperLinkClickEvent(list, "costdetail", 0)));
        assertEquals("tip", list.lastMessage("tip").kind);
        assertEquals(1, list.shownForms.size());
    }
}
