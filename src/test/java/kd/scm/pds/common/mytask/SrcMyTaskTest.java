/*
 * Tests SrcMyTaskFacade on tasks stored as src_memberclarify rows. context() wraps task ids in a
 * SrcMyTaskContext, task() saves a task for a project and bidder with extra field pairs, and
 * stored() reloads one field. The tests cover the clarify, notify and entrust handlers; helpers
 * for project info, entry sequence and handle ids from a form's params; the per-user task filter;
 * business types; and role users.
 */
package kd.scm.pds.common.mytask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.Forms;

/** My tasks (src_memberclarify rows) and the steps SrcMyTaskFacade dispatches. */
class SrcMyTaskTest extends JobTest {

    /**
     * Each id must be a Long, or the cast fails; repeated ids collapse because they go into a set.
     */
    private static SrcMyTaskContext context(Object... taskIds) {
        SrcMyTaskContext context = new SrcMyTaskContext();
        Set<Long> ids = new HashSet<>();
        for (Object id : taskIds) {
            ids.add((Long) id);
        }
        context.setHandleIds(ids);
        return context;
    }

    private static Object task(Object projectId, long bidder, Object... more) {
        // Extra fields come in name, value pairs and are set before the single save; the saved id
        // is returned.
        DynamicObject task = newObj("src_memberclarify", "project", projectId, "bidder", bidder);
        for (int i = 0; i < more.length; i += 2) {
            task.set((String) more[i], more[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {task});
        return task.getPkValue();
    }

    /** The field of the stored row (a reference as its id). */
    private static Object stored(Object id, String entity, String field) {
        // A reference field is returned as its id, so assertions compare ids rather than objects.
        Object value = BusinessDataServiceHelper.loadSingle(id, entity).get(field);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Test
    void facadeRunsRegisteredHandlers() {
        Object p = save("src_project", "billno", "P1").getPkValue();
        // Two of the three tasks share project and bidder 5, so clarify is expected to count 3 and
        // notify 2.
        SrcMyTaskContext context = context(task(p, 5L), task(p, 5L), task(p, 6L));
        SrcMyTaskFacade.clarifyVerify(context); // nothing registered: nothing happens
        assertNull(context.getHandleMessage());
        SrcMyTaskFacade.ClarifyHandle(context);
        assertEquals("澄清处理成功，共处理3个任务。", context.getHandleMessage());
        SrcMyTaskFacade.notifyHandle(context); // one notice per project and bidder
        assertEquals("任务通知成功，共处理2个任务。", context.getHandleMessage());
    }

    @Test
    void clarifyMarksTasks() {
        Object p = save("src_project", "billno", "P1").getPkValue();
        // isnobenifit true is expected to store isbenifit 0, and false to store 1; isclarify and
        // the description are stored too.
        Object id = task(p, 5L);
        SrcMyTaskContext context = context(id);
        context.setIsnobenifit(true);
        context.setDescription("no relation");
        SrcMyTaskFacade.ClarifyHandle(context);
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(id, "src_memberclarify");
        assertEquals("1", stored.getString("isclarify"));
        assertEquals("0", stored.getString("isbenifit"));
        assertEquals("no relation", stored.getString("description"));

        // The same context, with the same task and description, is handled again with only the
        // flag changed.
        context.setIsnobenifit(false);
        SrcMyTaskFacade.ClarifyHandle(context);
        assertEquals("1", stored(id, "src_memberclarify", "isbenifit"));
    }

    @Test
    void entrustHandsUnopenedDetailsOver() {
        Object p = save("src_project", "billno", "P1").getPkValue();
        // This role is listed as an open role of the scheme and is also set on the entrusted task.
        Object role = save("pds_bizrole", "number", "SYS001").getPkValue();
        DynamicObject scheme = newObj("pds_encrypttpl", "number", "S1");
        scheme.getDynamicObjectCollection("openrole").addNew().set("fbasedataid", role);
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        // The project base row shares the project's id and turns on open control with that scheme.
        save("src_project_base", "id", p, "isopencontrol", true, "aptscheme", scheme.getPkValue());
        // Two open details for bidder 5 differ only in isbidopen; only the unopened one is
        // expected to pass to user 9.
        Object open = save("pds_bidopendetail", "project", p, "opentype", "1", "bidder", 5L,
                "isterminate", false, "isbidopen", false).getPkValue();
        Object opened = save("pds_bidopendetail", "project", p, "opentype", "1", "bidder", 5L,
                "isterminate", false, "isbidopen", true).getPkValue();
        SrcMyTaskContext context = context(task(p, 5L, "bizrole", role, "type", "1"));
        context.setUserId(9L);
        SrcMyTaskFacade.entrustHandle(context);
        assertEquals(9L, stored(open, "pds_bidopendetail", "bidder.id"));
        assertEquals(5L, stored(opened, "pds_bidopendetail", "bidder.id"));

        SrcMyTaskContext assess = context(task(p, 6L, "bizrole", role, "type", "3"));
        assess.setUserId(7L); // assessment tasks ("3") are not entrusted this way
        new SrcMyTaskEntrustHandler2().process(assess);
        assertEquals(9L, stored(open, "pds_bidopendetail", "bidder.id"));
    }

    @Test
    void taskHelpers() {
        Object p1 = save("src_project", "billno", "P1", "bidname", "Pumps").getPkValue();
        // Two tasks carry bill 77, and its expected entry sequence is 2; bill 78 has no task and
        // is expected to give 1.
        Object t1 = task(p1, 5L, "billid", 77L);
        task(p1, 6L, "billid", 77L);
        Map<String, String> info = SrcMyTaskFacade.getProjectInfoByHandleIds(new HashSet<>(Arrays.asList((Long) t1)));
        assertEquals("P1", info.get("billno"));
        assertEquals("Pumps", info.get("bidname"));
        assertEquals(2, SrcMyTaskFacade.getBillEntrySeq(77L));
        assertEquals(1, SrcMyTaskFacade.getBillEntrySeq(78L));

        FormShowParameter byJson = new FormShowParameter();
        byJson.setFormId("test_task");
        // The id param holds a JSON array of task ids, pkId holds a single id, and a form with
        // neither gives null.
        byJson.setCustomParam("id", "[" + t1 + "]");
        assertEquals(1, SrcMyTaskFacade.getMyTaskByHandleIds(SrcMyTaskFacade.getHandleIdsFromView(Forms.open(byJson))).length);
        FormShowParameter byPk = new FormShowParameter();
        byPk.setFormId("test_task");
        byPk.setCustomParam("pkId", t1);
        assertEquals(new HashSet<>(Arrays.asList((Long) t1)), SrcMyTaskFacade.getHandleIdsFromView(Forms.open(byPk)));
        assertNull(SrcMyTaskFacade.getHandleIdsFromView(Forms.open("test_task")));
    }

    @Test
    void userFilterOrsTheRoles() {
        // Projects are created by users 1 and 2; the other project's tasks name user 1 as bidder,
        // bidder2 or bidder4.
        Object mine = save("src_project", "billno", "P1", "creator", 1L).getPkValue();
        Object other = save("src_project", "billno", "P2", "creator", 2L).getPkValue();
        task(mine, 5L);
        task(other, 1L);
        task(other, 5L, "bidder2", 1L);
        task(other, 5L, "bidder4", 1L);
        // With no app parameter saved, two of the four tasks are expected to match.
        QFilter byDefault = SrcMyTaskFacade.getMyTaskUserFilter("test_open", new HashSet<>());
        assertEquals(2, QueryServiceHelper.query("src_memberclarify", "id", byDefault.toArray()).size());

        // Once the parameter is saved under the same key, asking for types 4 and 7 narrows the
        // match to one task.
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", "test_open", "paramvalue", "4,,");
        QFilter inquiry = SrcMyTaskFacade.getMyTaskUserFilter("test_open", new HashSet<>(Arrays.asList("4", "7")));
        assertEquals(1, QueryServiceHelper.query("src_memberclarify", "id", inquiry.toArray()).size());
    }

    @Test
    void baseTypesAndRoleUsers() {
        // a multi-basedata of business types (here the link rows of a declared multi-basedata field)
        DynamicObjectCollection bizTypes = newObj("pds_encrypttpl").getDynamicObjectCollection("openrole");
        // Two business-role numbers are expected to yield base types 1 to 4.
        bizTypes.addNew().set("fbasedataid", save("pds_bizrole", "number", "C021806").getPkValue());
        bizTypes.addNew().set("fbasedataid", save("pds_bizrole", "number", "C021804").getPkValue());
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4")), SrcMyTaskFacade.getBaseTypeSet(bizTypes));

        Object p = save("src_project", "billno", "P1").getPkValue();
        // Tasks with roles SYS001 and SYS019 are expected to fill bidder1 and bidder2 with their
        // bidders; bidder3 stays null.
        task(p, 5L, "bizrole", save("pds_bizrole", "number", "SYS001").getPkValue());
        task(p, 6L, "bizrole", save("pds_bizrole", "number", "SYS019").getPkValue());
        DynamicObject row = newObj("src_memberclarify", "project", p);
        SrcMyTaskFacade.setBizRoleUser(((Long) p), row);
        assertEquals(5L, row.get("bidder1"));
        assertEquals(6L, row.get("bidder2"));
        assertNull(row.get("bidder3"));
    }
}
