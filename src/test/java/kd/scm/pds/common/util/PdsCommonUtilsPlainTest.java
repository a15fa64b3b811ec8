/*
 * Tests the PdsCommonUtils and RandomUtils helpers that need no open form: filter joining, value
 * conversion, collection and map utilities, key building, user and supplier lookups, and random
 * subsets and codes. Records are seeded with the inherited save and newObj helpers and read back
 * through QueryServiceHelper. billnos turns a filter into the set of matching project numbers.
 * Random results are checked only by size, membership, format or a forced single outcome.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.JobTest;

/** Plain helpers: filters, conversions, collections, user lookups and random codes. */
class PdsCommonUtilsPlainTest extends JobTest {

    /**
     * Runs the filter against src_project and collects the billno values, so each test can check
     * exactly which seeded projects match.
     */
    private static Set<String> billnos(QFilter filter) {
        return QueryServiceHelper.query("src_project", "billno", filter.toArray()).stream()
                .map(r -> r.getString("billno")).collect(Collectors.toSet());
    }

    @Test
    void filtersAreJoinedIntoTheFirstGivenOne() {
        save("src_project", "billno", "P1", "managetype", "1");
        save("src_project", "billno", "P2", "managetype", "2");
        save("src_project", "billno", "P3", "managetype", "1");
        QFilter first = new QFilter("managetype", "=", "1");
        // Null arguments are skipped and the rest are ANDed into the first non-null filter, which
        // is returned as the same instance. "first" is changed in place, giving managetype 1 minus
        // P1, which is P3.
        assertSame(first, PdsCommonUtils.joinFilterByAnd(null, first, new QFilter("billno", "!=", "P1")));
        assertEquals(Collections.singleton("P3"), billnos(first));
        // OR joining also skips the null in the middle.
        QFilter any = PdsCommonUtils.joinFilterByOr(new QFilter("billno", "=", "P1"), null, new QFilter("billno", "=", "P2"));
        assertEquals(new HashSet<>(Arrays.asList("P1", "P2")), billnos(any));
        // When every argument is null, or none is given, the result is null.
        assertNull(PdsCommonUtils.joinFilterByAnd(null, null));
        assertNull(PdsCommonUtils.joinFilterByOr());
    }

    @Test
    void conversionsAndCollectionHelpers() {
        assertEquals(12L, PdsCommonUtils.object2Long("12"));
        // "1.5" yields 0, not a truncated 1, so only whole-number text converts.
        assertEquals(0L, PdsCommonUtils.object2Long("1.5"));
        assertEquals(0, PdsCommonUtils.object2Integer(null));
        assertEquals(BigDecimal.ZERO, PdsCommonUtils.object2BigDecimal("abc"));
        // Only "1" counts as true here; "TRUE" gives false.
        assertTrue(PdsCommonUtils.object2Boolean("1") && !PdsCommonUtils.object2Boolean("TRUE"));
        // A list yields its first element. Below, a blank string falls back to the default.
        assertEquals("a", PdsCommonUtils.object2String(Arrays.asList("a", "b"), null));
        assertEquals("d", PdsCommonUtils.object2String(" ", "d"));
        // Null and blank parts are left out, so only 12, "_" and "x" are joined.
        assertEquals("12_x", PdsCommonUtils.buildString(12, "_", null, " ", "x"));
        // The JSON array is parsed into Longs, skipping null and converting "2". An empty array
        // gives null, not an empty set.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), PdsCommonUtils.object2Set("[1,null,\"2\"]"));
        assertNull(PdsCommonUtils.object2Set("[]"));

        // Half of n, rounded up: 5 gives 3, 4 gives 2, 0 gives 0.
        assertEquals(3, PdsCommonUtils.getMoreThanHalfCount(5));
        assertEquals(2, PdsCommonUtils.getMoreThanHalfCount(4));
        assertEquals(0, PdsCommonUtils.getMoreThanHalfCount(0));
        List<Integer> ten = IntStream.rangeClosed(1, 10).boxed().collect(Collectors.toList());
        // Ten items split into chunks of 3 give sizes 3, 3, 3 and 1. The last chunk holds 10.
        assertEquals(Arrays.asList(3, 3, 3, 1), PdsCommonUtils.splitList(ten, 3).stream().map(List::size).collect(Collectors.toList()));
        assertEquals(Collections.singletonList(10), PdsCommonUtils.splitList(ten, 3).get(3));

        Map<String, String> scores = new LinkedHashMap<>();
        scores.put("a", "9");
        scores.put("b", "10");
        scores.put("c", "1.5");
        // The values are compared as numbers: 10 > 9 > 1.5. Text order would put "9" first, so
        // this expectation rules it out.
        assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>(PdsCommonUtils.sortDescend(scores).keySet()));
        assertEquals(Arrays.asList("c", "a", "b"), new ArrayList<>(PdsCommonUtils.sortAscend(scores).keySet()));

        Set<Long> all = PdsCommonUtils.buildSet(1L, 2L, 3L);
        assertEquals(PdsCommonUtils.buildSet(2L, 3L), PdsCommonUtils.getIntersectSet(all, PdsCommonUtils.buildSet(2L, 3L, 4L)));
        assertTrue(PdsCommonUtils.isContainsAll(all, PdsCommonUtils.buildSet(1L, 3L)));
        // An empty second set does not count as contained.
        assertFalse(PdsCommonUtils.isContainsAll(all, new HashSet<>()));
        // Compares contents regardless of order or collection type.
        assertTrue(PdsCommonUtils.isEqualCollection(Arrays.asList(3L, 1L, 2L), all));
        // Duplicates from the first list are kept when they are in the second.
        assertEquals(Arrays.asList(1, 1), PdsCommonUtils.getIntersectList(Arrays.asList(1, 1, 2), Collections.singletonList(1)));
        // distinctByKey keeps the first element for each key.
        assertEquals(Arrays.asList("a", "b"), Arrays.asList("a", "b", "a").stream()
                .filter(PdsCommonUtils.distinctByKey(s -> s)).collect(Collectors.toList()));
        Map<String, Set<Long>> bySupplier = new HashMap<>();
        PdsCommonUtils.putMap_SetValue(bySupplier, "s", 1L);
        // Accepts either one element or a set, and merges into any set already stored under that
        // key.
        PdsCommonUtils.putMap_SetValue(bySupplier, "s", PdsCommonUtils.buildSet(2L));
        assertEquals(PdsCommonUtils.buildSet(1L, 2L), bySupplier.get("s"));

        DynamicObject supplier = save("bd_supplier", "number", "S101", "name", "Valves");
        DynamicObject row = newObj("src_purlistf7", "supplier", supplier);
        // With true and 7, the key is the supplier pk plus "_7". With false, it is the pk alone.
        assertEquals(supplier.getPkValue() + "_7", PdsCommonUtils.getSup_Pkg_Key(row, true, 0, 7));
        assertEquals(String.valueOf(supplier.getPkValue()), PdsCommonUtils.getSup_Pkg_Key(row, false));
        assertEquals("Valves", PdsCommonUtils.getBaseDataName(supplier));
        // A comma-separated address list yields its first entry. With no argument, the test
        // context gives 127.0.0.1.
        assertEquals("10.0.0.1", PdsCommonUtils.getLoginIp("10.0.0.1,10.0.0.2"));
        assertEquals("127.0.0.1", PdsCommonUtils.getLoginIp());
    }

    @Test
    void usersAndSuppliersAreLookedUpFromTheStore() {
        DynamicObject partner = save("bos_bizpartner", "number", "BP1", "name", "Partner");
        save("bos_bizpartneruser", "user", 1L, "bizpartner", partner);
        DynamicObject supplier = save("bd_supplier", "number", "S1", "bizpartner", partner);
        save("bd_supplier", "number", "S2");
        // User 1 is linked to partner BP1, and only S1 refers to that partner, so S2 is left out.
        assertEquals(Collections.singletonList(supplier.getLong("id")), PdsCommonUtils.getSupplierByUserOfBizPartner());

        DynamicObject user = save("bos_user", "name", "Linda");
        DynamicObject supUser = save("pur_supuser", "user", user, "bizpartner", partner);
        Set<Long> userIds = new HashSet<>();
        // Supplier-user ids are resolved to their bos_user ids, which are added to the set passed
        // in.
        PdsCommonUtils.getSupUser(Collections.singleton(supUser.getLong("id")), userIds);
        assertEquals(Collections.singleton(user.getLong("id")), userIds);
        RequestContext.get().setCurrUserId(user.getLong("id"));
        // After the request context's current user is switched, the returned record is Linda's.
        assertEquals("Linda", PdsCommonUtils.getCurrentUserId().getString("name"));

        DynamicObject project = newObj("src_project");
        project.getDynamicObjectCollection("purorg").addNew().set("fbasedataid", save("bos_org", "name", "Org A"));
        // Names of a multi-base-data collection are written in brackets, here "[Org A]".
        assertEquals("[Org A]", PdsCommonUtils.getMultiBaseDataName(project.getDynamicObjectCollection("purorg")));
        assertEquals(1, PdsCommonUtils.getMultiBaseDataIdSet(project.getDynamicObjectCollection("purorg")).size());
    }

    @Test
    void randomSubsetsAndUniqueCodes() {
        Set<Long> suppliers = PdsCommonUtils.buildSet(1L, 2L, 3L, 4L, 5L);
        // Draws 2 distinct elements from the set.
        Set<Long> drawn = RandomUtils.getRandomElement(suppliers, 2);
        assertEquals(2, drawn.size());
        assertTrue(suppliers.containsAll(drawn));
        // Asking for as many elements as the set holds returns the same set instance.
        assertSame(suppliers, RandomUtils.getRandomElement(suppliers, 5));

        Set<String> used = IntStream.range(0, 9).mapToObj(String::valueOf).collect(Collectors.toSet());
        // "0" to "8" are already used, so a one-digit code can only be "9", and it is added to the
        // used set.
        assertEquals("9", RandomUtils.generateRandomCode(1, used));
        assertEquals(10, used.size());
        Set<String> codes = new HashSet<>();
        String code = RandomUtils.generateRandomCode(0, codes);
        // Length 0 produces a six-digit code with no leading zero, recorded in the set.
        assertTrue(code.matches("[1-9]\\d{5}") && codes.contains(code), code);
        // Length -1 produces four digits.
        assertTrue(PdsCommonUtils.generateRandomCode(-1, codes).matches("[1-9]\\d{3}"));
        Set<String> usedOne = IntStream.range(1, 10).mapToObj(String::valueOf).collect(Collectors.toSet());
        // With "1" to "9" taken, "0" is allowed for a one-digit code.
        assertEquals("0", PdsCommonUtils.generateRandomCode(1, usedOne));
    }
}
