// Stand-in for the platform (kd.bos): the org structure, kept as rows of bos_org_structure.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A bos_org_structure row puts an org into an org view: view (view number, e.g. "02" for
 * purchasing), org (org id), parent (parent org id in that view, 0 at the top). A company is a
 * bos_org row with iscompany true.
 */
public class OrgUnitServiceHelper {

    public static final String STRUCTURE = "bos_org_structure";

    /** The orgs of a view, in row order. */
    public static List<Long> getOrgsOfView(String view) {
        return new ArrayList<>(parents(view).keySet());
    }

    /** The orgs below the given ones at any depth (and the given ones when includeSelf). */
    public static List<Long> getAllSubordinateOrgs(String view, List<Long> orgIds, boolean includeSelf) {
        Map<Long, Long> parents = parents(view);
        Set<Long> result = new LinkedHashSet<>();
        if (includeSelf) {
            result.addAll(orgIds);
        }
        List<Long> level = new ArrayList<>(orgIds);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (Map.Entry<Long, Long> e : parents.entrySet()) {
                if (level.contains(e.getValue()) && !orgIds.contains(e.getKey()) && result.add(e.getKey())) {
                    next.add(e.getKey());
                }
            }
            level = next;
        }
        return new ArrayList<>(result);
    }

    /** Org id -> its parent in the view (0 for a top org); orgs outside the view are left out. */
    public static Map<Long, Long> getDirectSuperiorOrg(String view, List<Long> orgIds) {
        Map<Long, Long> parents = parents(view);
        Map<Long, Long> result = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            if (parents.containsKey(orgId)) {
                result.put(orgId, parents.get(orgId));
            }
        }
        return result;
    }

    /** Org id -> its superiors in the view, nearest first. */
    public static Map<Long, List<Long>> getAllSuperiorOrgs(String view, List<Long> orgIds) {
        Map<Long, Long> parents = parents(view);
        Map<Long, List<Long>> result = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            result.put(orgId, superiors(parents, orgId));
        }
        return result;
    }

    /**
     * The company of an org: the org itself or its nearest superior (in any view) whose bos_org
     * row has iscompany true, as a map of id, number and name; empty when there is none.
     */
    public static Map<String, Object> getCompanyByOrg(long orgId, Boolean includeDisabled, Boolean includeSelf) {
        Map<Long, Long> parents = parents(null);
        List<Long> chain = new ArrayList<>();
        chain.add(orgId);
        chain.addAll(superiors(parents, orgId));
        Map<String, Object> company = new HashMap<>();
        for (Long id : chain) {
            DynamicObject org = BusinessDataServiceHelper.loadSingle(id, "bos_org");
            if (org != null && org.getBoolean("iscompany")) {
                company.put("id", org.getLong("id"));
                company.put("number", org.getString("number"));
                company.put("name", org.getString("name"));
                break;
            }
        }
        return company;
    }

    private static List<Long> superiors(Map<Long, Long> parents, Long orgId) {
        List<Long> chain = new ArrayList<>();
        Long parent = parents.get(orgId);
        while (parent != null && parent != 0L && !chain.contains(parent) && !parent.equals(orgId)) {
            chain.add(parent);
            parent = parents.get(parent);
        }
        return chain;
    }

    /** Org -> parent of the view's rows (all views when view is null). */
    private static Map<Long, Long> parents(String view) {
        QFilter[] filters = view == null ? null : new QFilter("view", "=", view).toArray();
        Map<Long, Long> parents = new LinkedHashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(STRUCTURE, "id,view,org,parent", filters)) {
            parents.putIfAbsent(row.getLong("org"), row.getLong("parent"));
        }
        return parents;
    }
}
