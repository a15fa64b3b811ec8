/*
 * Checks three lookups over users and organisations. purchasingOrgs builds a four-org tree in view
 * "02", and user saves a bos_user with job rows. getSuperiorIdByUserId picks a superior from those
 * rows. getHasPermBizOrgId finds an org the current context may use for an entity, and
 * getAllLevelPurOrgIds widens org ids by a level code.
 */
package kd.scm.pds.common.util;

import static kd.scm.pds.common.util.SupplierUtilTest.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.JobTest;

class OrgAndUserUtilsTest extends JobTest {

    /** Purchasing view: 100000 at the top, 10 and 11 below it, 20 below 10. */
    private static void purchasingOrgs() {
        save("bos_org_structure", "view", "02", "org", 100000L, "parent", 0L);
        save("bos_org_structure", "view", "02", "org", 10L, "parent", 100000L);
        save("bos_org_structure", "view", "02", "org", 11L, "parent", 100000L);
        save("bos_org_structure", "view", "02", "org", 20L, "parent", 10L);
    }

    /**
     * Each job is a pair of {ispartjob, superior}.
     */
    private static DynamicObject user(Object[]... jobs) {
        DynamicObject user = newObj("bos_user", "name", "U");
        for (Object[] job : jobs) {
            DynamicObject row = user.getDynamicObjectCollection("entryentity").addNew();
            row.set("ispartjob", job[0]);
            row.set("superior", job[1]);
        }
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {user});
        return user;
    }

    @Test
    void superiorOfTheMainJobFirst() {
        // The row with ispartjob false is the main job, so its superior 8 beats the part-time
        // job's 9.
        assertEquals(8L, OrgAndUserUtils.getSuperiorIdByUserId(
                (Long) user(new Object[] {true, 9L}, new Object[] {false, 8L}).getPkValue()));
        // With only part-time jobs, a superior of 0 is passed over and 9 is taken.
        assertEquals(9L, OrgAndUserUtils.getSuperiorIdByUserId(
                (Long) user(new Object[] {true, 0L}, new Object[] {true, 9L}).getPkValue()));
        // The main job's superior is 0, so the part-time job's 9 is used.
        assertEquals(9L, OrgAndUserUtils.getSuperiorIdByUserId(
                (Long) user(new Object[] {false, 0L}, new Object[] {true, 9L}).getPkValue()));
        // A user id with no saved user gives 0.
        assertEquals(0L, OrgAndUserUtils.getSuperiorIdByUserId(404L));
    }

    @Test
    void usableBusinessOrgOfTheUser() {
        // With no org tree saved yet, the result is 0.
        assertEquals(0L, OrgAndUserUtils.getHasPermBizOrgId("src_project", "02"));
        purchasingOrgs();
        RequestContext.get().setOrgId(11L);
        // The current org 11 sits in the purchasing view, so it is returned.
        assertEquals(11L, OrgAndUserUtils.getHasPermBizOrgId("src_project", "02"));
        RequestContext.get().setOrgId(1L);
        // Org 1 is not in the tree and no grant exists yet, so the result is 0.
        assertEquals(0L, OrgAndUserUtils.getHasPermBizOrgId("src_project", "02"));
        save("perm_userorg", "user", 1L, "org", 20L, "entitynum", "src_project");
        // A grant of org 20 to user 1 for src_project makes 20 the answer.
        assertEquals(20L, OrgAndUserUtils.getHasPermBizOrgId("src_project", "02"));
        save("perm_userorg", "user", 1L, "org", 0L);
        // After a further grant to user 1 for org 0 with no entity, the top org 100000 is
        // returned.
        assertEquals(100000L, OrgAndUserUtils.getHasPermBizOrgId("src_project", "02"));
    }

    @Test
    void purchasingOrgsByLevel() {
        purchasingOrgs();
        List<Long> own = Arrays.asList(10L);
        // Level "1" keeps only the given orgs, "2" adds 20 below 10, and "4" gives the whole tree,
        // including 100000 and the sibling 11.
        assertEquals(own, OrgAndUserUtils.getAllLevelPurOrgIds(own, "1"));
        assertEquals(ids(10L, 20L), new HashSet<>(OrgAndUserUtils.getAllLevelPurOrgIds(own, "2")));
        assertEquals(ids(100000L, 10L, 11L, 20L), new HashSet<>(OrgAndUserUtils.getAllLevelPurOrgIds(own, "4")));
        assertEquals(ids(100000L, 10L, 11L, 20L),
                new HashSet<>(OrgAndUserUtils.getAllLevelPurOrgIds(Arrays.asList(100000L), "4")));
        // A null list of orgs gives an empty result.
        assertEquals(0, OrgAndUserUtils.getAllLevelPurOrgIds(null, "2").size());
    }
}
