/*
 * Tests PdsPurlistUtils queries over one project's purchase lists. The cases cover valid lists and
 * their counts for a set of entry statuses, initial and original rows, and the lists in which a
 * supplier is discarded or not. They also cover lists left without a supplier by an audited end
 * change, and clearing a discarded row.
 */
package kd.scm.pds.common.util;

import static kd.scm.pds.common.util.PdsPurlistUtils.*;
import static kd.scm.pds.common.util.SupplierUtilTest.id;
import static kd.scm.pds.common.util.SupplierUtilTest.ids;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;

class PdsPurlistUtilsTest extends JobTest {

    @Test
    void validRowsAndSuppliersPerPurchaseList() {
        long p = id(save("src_project", "billno", "P"));
        long s1 = id(save("bd_supplier", "name", "S1"));
        long s2 = id(save("bd_supplier", "name", "S2"));
        long l1 = id(save("src_purlist", "project", p));
        long l2 = id(save("src_purlist", "project", p));
        Object[][] rows = { // purlist, supplier, entrystatus, entrystatus2, discarded, billtype
            {l1, s1, "C", "C", "0", "1"}, {l1, s1, "C", "C", "0", "2"}, {l1, s2, "B", "B", "0", "2"},
            {l2, s1, "C", "G", "0", "1"}, {l2, s2, "C", "C", "1", "2"}, {l2, null, "C", "C", "0", "2"}};
        for (Object[] r : rows) {
            save("src_purlistf7", "project", p, "purlist", r[0], "supplier", r[1], "entrystatus", r[2], "entrystatus2",
                    r[3], "isdiscarded", r[4], "billtype", r[5], "isbizitem", "0");
        }
        Set<String> statuses = new HashSet<>(Arrays.asList("B", "C"));
        // l1 maps to 2 and l2 is absent: of l2's lines, one has entrystatus2 G outside the set,
        // one is discarded and one has no supplier.
        assertEquals(Collections.singletonMap(l1, 2), getValidPurilstCount(p, statuses));
        assertEquals(ids(l1), getValidPurilstIds(p, statuses));
        // No line has status F, so the map is empty.
        assertTrue(getValidPurilstCount(p, Collections.singleton("F")).isEmpty());
        assertEquals(2, getInitPurilstIds(p).size());
        assertEquals(2, QueryServiceHelper.query("src_purlistf7", "id", getOriginalPurlistQFilter(p).toArray()).size());
        // opened rows of a supplier, discarded or not
        assertEquals(ids(l1, l2), getIsDiscardedPurilstIds(p, s1, false));
        assertEquals(ids(l2), getIsDiscardedPurilstIds(p, s2, true));
        // s2's one undiscarded line has entrystatus B, and the test expects it not to count.
        assertTrue(getIsDiscardedPurilstIds(p, s2, false).isEmpty());
    }

    @Test
    void listsLeftWithoutSupplierByAuditedEndChanges() {
        DynamicObject project = save("src_project", "billno", "P");
        DynamicObject end = save("pds_tplconfig", "number", "SYS080");
        DynamicObject l1 = save("src_purlist", "project", project);
        DynamicObject l2 = save("src_purlist", "project", project);
        // One end change is audited (C) and the other only saved (A).
        for (String status : new String[] {"C", "A"}) {
            DynamicObject change = save("src_bidchange", "project", project, "template", end, "billstatus", status);
            // The component row finds its change through parentid, which holds the change id as a
            // string.
            DynamicObject comp = newObj("src_materialend", "parentid", String.valueOf(change.getPkValue()));
            // The supplierless line names l1 in the audited change and l2 in the saved one.
            comp.getDynamicObjectCollection("entryentity").addNew().set("purlist", status.equals("C") ? l1 : l2);
            // Each change also gets an l2 line that carries a supplier.
            DynamicObject withSupplier = comp.getDynamicObjectCollection("entryentity").addNew();
            withSupplier.set("purlist", l2);
            withSupplier.set("supplier", save("bd_supplier", "name", "S"));
            SaveServiceHelper.save(new DynamicObject[] {comp});
        }
        // Only l1 is left without a supplier by an audited change; l2's supplierless line belongs
        // to the unaudited change.
        assertEquals(ids(l1), getPurilstEndIds(id(project)));
        // A project id with no changes gives an empty set.
        assertTrue(getPurilstEndIds(404L).isEmpty());
        // a discarded row keeps no price or result
        DynamicObject row = newObj("src_purlistf7", "price", BigDecimal.TEN, "amount", BigDecimal.TEN, "result", "1");
        clearDiscardedValue(row);
        // clearDiscardedValue marks the row discarded, zeroes amount and price, and clears result.
        assertEquals(Arrays.asList("1", 0, 0, null), Arrays.asList(row.get("isdiscarded"),
                row.getBigDecimal("amount").signum(), row.getBigDecimal("price").signum(), row.get("result")));
    }
}
