/*
 * Checks that PdsCostDetailCalcTreeParentAmount rolls amounts of tree-shaped entry rows, linked by
 * id, pid and childcount, up into their parents. It runs only for the "TreeEntryProp" kind.
 */
package kd.scm.pds.common.costdetail;

import static kd.scm.pds.common.costdetail.PdsCostDetailCalcEntryAmountTest.ctx;
import static kd.scm.pds.common.costdetail.PdsCostDetailCalcEntryAmountTest.dec;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.JobTest;
import standin.Store;
import standin.form.FormView;

class PdsCostDetailCalcTreeParentAmountTest extends JobTest {

    /**
     * Each row gets a fresh id so children can point at it through pid; pid 0 marks a top row.
     */
    private static DynamicObject row(DynamicObjectCollection rows, long pid, int childcount, String qty, String amount) {
        DynamicObject row = rows.addNew();
        row.set("id", Store.get().newId());
        row.set("pid", pid);
        row.set("childcount", childcount);
        row.set("qty", dec(qty));
        row.set("ratio", BigDecimal.ZERO);
        row.set("amount", dec(amount));
        return row;
    }

    @Test
    void treeAmountsRollUpToParents() {
        DynamicObject bill = newObj("src_costdetail", "taxtype", "2");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        // Tree: top (qty 4) has a leaf of 40 and mid (qty 2, own amount 5), and mid has a leaf of
        // 60.
        DynamicObject top = row(rows, 0L, 2, "4", "999");
        row(rows, top.getLong("id"), 0, "1", "40");
        DynamicObject mid = row(rows, top.getLong("id"), 1, "2", "5");
        row(rows, mid.getLong("id"), 0, "1", "60");
        FormView view = PdsCostDetailCalcEntryAmountTest.openCostDetail(bill);
        // With kind "EntryProp" nothing rolls up, so top keeps its 999.
        new PdsCostDetailCalcTreeParentAmount().process(ctx(view, "EntryProp", "entryentity"));
        assertEquals(0, dec("999").compareTo(view.getModel().getEntryRowEntity("entryentity", 0).getBigDecimal("amount")));

        // Mid becomes 60 (its own 5 is replaced), price 60 / 2 = 30. Top becomes 40 + 60 = 100,
        // price 100 / 4 = 25. The entry grid is refreshed.
        new PdsCostDetailCalcTreeParentAmount().process(ctx(view, "TreeEntryProp", "entryentity"));
        DynamicObjectCollection after = view.getModel().getEntryEntity("entryentity");
        assertEquals(0, dec("100").compareTo(after.get(0).getBigDecimal("amount")));
        assertEquals(0, dec("25").compareTo(after.get(0).getBigDecimal("price")));
        assertEquals(0, dec("60").compareTo(after.get(2).getBigDecimal("amount")));
        assertEquals(0, dec("30").compareTo(after.get(2).getBigDecimal("price")));
        assertTrue(view.updatedViews.contains("entryentity"));
    }
}
