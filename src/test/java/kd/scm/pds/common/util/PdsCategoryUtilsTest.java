/*
 * Tests PdsCategoryUtils on a saved bd_materialgroup tree: root 01, children 0101 and 0102, and
 * grandchild 010101 under 0101. It expands the root down to a given level, then fetches
 * srm_supcategory rows matched by a QFilter.
 */
package kd.scm.pds.common.util;

import static kd.scm.pds.common.util.SupplierUtilTest.id;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.JobTest;

class PdsCategoryUtilsTest extends JobTest {

    @Test
    void categoryTreeExpandedToTheLevel() {
        // The root is saved with parent 0L, so it has no parent in the tree.
        long root = id(save("bd_materialgroup", "number", "01", "level", 1, "parent", 0L));
        long a = id(save("bd_materialgroup", "number", "0101", "level", 2, "parent", root));
        long b = id(save("bd_materialgroup", "number", "0102", "level", 2, "parent", root));
        long c = id(save("bd_materialgroup", "number", "010101", "level", 3, "parent", a));
        List<Long> start = Arrays.asList(root);
        // A depth of 5 is deeper than the tree, so all four ids come back, ordered level by level:
        // the root, then its children, then the grandchild.
        assertEquals(Arrays.asList(root, a, b, c), PdsCategoryUtils.getAllCategoryIdsByLevel(start, 5, false));
        // Level 1 returns the start node plus its direct children, so the level counts steps below
        // the start.
        assertEquals(Arrays.asList(root, a, b), PdsCategoryUtils.getAllCategoryIdsByLevel(start, 1, false));
        // accurate: only the categories on that level
        assertEquals(Arrays.asList(a, b), PdsCategoryUtils.getAllCategoryIdsByLevel(start, 2, true));
        // Level 0 with the accurate flag returns the start list unchanged.
        assertEquals(start, PdsCategoryUtils.getAllCategoryIdsByLevel(start, 0, true));
        DynamicObject sc = save("srm_supcategory", "supplier", 7L, "category", a);
        // Only category a has a supplier row, so the "in" filter over a and b matches one row, and
        // that row's id equals the saved key.
        assertEquals(1, PdsCategoryUtils.getSupplierCategoryRows(
                new kd.bos.orm.query.QFilter("category", "in", Arrays.asList(a, b))).size());
        assertEquals(sc.getPkValue(), PdsCategoryUtils.getSupplierCategoryRows(
                new kd.bos.orm.query.QFilter("category", "=", a)).get(0).get("id"));
    }
}
