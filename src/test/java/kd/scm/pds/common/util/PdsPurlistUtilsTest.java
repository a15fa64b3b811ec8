package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;

class PdsPurlistUtilsTest extends JobTest {

    private static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    private static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    void j14_validRowsAndSuppliersPerPurchaseList() {
        DynamicObject project = save("src_project", "billno", "P");
        DynamicObject s1 = save("bd_supplier", "name", "S1");
        DynamicObject s2 = save("bd_supplier", "name", "S2");
        DynamicObject l1 = save("src_purlist", "project", project);
        DynamicObject l2 = save("src_purlist", "project", project);
        Object[][] rows = { // purlist, supplier, entrystatus, entrystatus2, discarded, billtype
            {l1, s1, "C", "C", "0", "1"}, {l1, s1, "C", "C", "0", "2"}, {l1, s2, "B", "B", "0", "2"},
            {l2, s1, "C", "G", "0", "1"}, {l2, s2, "C", "C", "1", "2"}, {l2, null, "C", "C", "0", "2"}};
        DynamicObject first = null;
        for (Object[] r : rows) {
            DynamicObject row = save("src_purlistf7", "project", project, "purlist", r[0], "supplier", r[1],
                    "entrystatus", r[2], "entrystatus2", r[3], "isdiscarded", r[4], "billtype", r[5], "isbizitem", "0");
            first = first == null ? row : first;
        }
        Set<String> statuses = new HashSet<>(Arrays.asList("B", "C"));
        Map<Long, Integer> counts = new HashMap<>();
        counts.put(id(l1), 2);
        assertEquals(counts, PdsPurlistUtils.getValidPurilstCount(id(project), statuses));
        assertEquals(set(id(l1)), PdsPurlistUtils.getValidPurilstIds(id(project), statuses));
        assertTrue(PdsPurlistUtils.getValidPurilstCount(id(project), new HashSet<>(Arrays.asList("F"))).isEmpty());
        assertEquals(2, PdsPurlistUtils.getInitPurilstIds(id(project)).size());
        assertTrue(PdsPurlistUtils.getInitPurilstIds(id(project)).contains(id(first)));
        assertEquals(2, QueryServiceHelper.query("src_purlistf7", "id",
                PdsPurlistUtils.getOriginalPurlistQFilter(id(project)).toArray()).size());
        // opened rows of a supplier, discarded or not
        assertEquals(set(id(l1), id(l2)), PdsPurlistUtils.getIsDiscardedPurilstIds(id(project), id(s1), false));
        assertEquals(set(id(l2)), PdsPurlistUtils.getIsDiscardedPurilstIds(id(project), id(s2), true));
        assertTrue(PdsPurlistUtils.getIsDiscardedPurilstIds(id(project), id(s2), false).isEmpty());
    }

    @Test
    void j14_listsLeftWithoutSupplierByAuditedEndChanges() {
        DynamicObject project = save("src_project", "billno", "P");
        DynamicObject end = save("pds_tplconfig", "number", "SYS080");
        DynamicObject l1 = save("src_purlist", "project", project);
        DynamicObject l2 = save("src_purlist", "project", project);
        DynamicObject audited = save("src_bidchange", "project", project, "template", end, "billstatus", "C");
        DynamicObject draft = save("src_bidchange", "project", project, "template", end, "billstatus", "A");
        for (DynamicObject change : new DynamicObject[] {audited, draft}) {
            DynamicObject comp = newObj("src_materialend", "parentid", String.valueOf(change.getPkValue()));
            comp.getDynamicObjectCollection("entryentity").addNew().set("purlist", l1);
            DynamicObject withSupplier = comp.getDynamicObjectCollection("entryentity").addNew();
            withSupplier.set("purlist", l2);
            withSupplier.set("supplier", save("bd_supplier", "name", "S"));
            SaveServiceHelper.save(new DynamicObject[] {comp});
        }
        assertEquals(set(id(l1)), PdsPurlistUtils.getPurilstEndIds(id(project)));
        assertTrue(PdsPurlistUtils.getPurilstEndIds(404L).isEmpty());
    }

    @Test
    void j14_discardedRowIsCleared() {
        DynamicObject row = newObj("src_purlistf7", "price", new BigDecimal("9"), "amount", new BigDecimal("90"),
                "result", "1", "isdiscarded", "0");
        PdsPurlistUtils.clearDiscardedValue(row);
        assertEquals("1", row.get("isdiscarded"));
        assertEquals(0, row.getBigDecimal("amount").signum());
        assertEquals(0, row.getBigDecimal("price").signum());
        assertNull(row.get("result"));
    }
}
