/*
 * Drives the expert leave bill src_myexpertleave and the static helpers of PdsExpertItemUtils
 * through forms opened with Forms. Each test seeds its expert, project and config rows with save
 * first, because the form or helper reads those rows when it opens or runs. Results are then read
 * back through the form model or the query helpers. The self-help cases open the bill from a list
 * built with isselfhelp. The helper cases use the test_expertitem form, whose model holds the
 * expert, project, date and number fields that the helpers fill.
 */
package kd.scm.pds.common.expertitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.util.MultiBasedataUtils;
import standin.form.FormView;
import standin.form.Forms;

/** Expert participation items (src_myexpertleave and the static helpers of PdsExpertItemUtils). */
class PdsExpertItemTest extends JobTest {

    private static Date d(String text) throws ParseException {
        // Parses with minute precision, so every test date is a whole minute; the leave-day, range
        // and hour assertions below compare against these values.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    private static FormView openList(boolean selfHelp) {
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId("src_myexpertleave");
        // The list reads this custom parameter: true gives the self-help list that only experts
        // may open, false gives the administrator list.
        list.setCustomParam("isselfhelp", selfHelp);
        return Forms.open(list);
    }

    /** A leave bill opened from the self-help list (its parent carries isselfhelp). */
    private static FormView openFromSelfHelpList() {
        // An expert record for user 1 must exist before the list opens; with none, the self-help
        // list closes itself, as selfHelpListOnlyForExperts asserts.
        save("src_expert", "user", 1L, "status", "C", "name", "Ann");
        FormView list = openList(true);
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("src_myexpertleave");
        list.showForm(bill);
        // Showing the bill from the list makes it the list's only child view, so the first child
        // is the bill.
        return list.children.values().iterator().next();
    }

    private static void appParam(String key, Object value) {
        // Stores a srm_appparam row under the fixed appid; auditButtonHiddenWhenAuditNeeded keys
        // it by the bill form id with value 1.
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", key, "paramvalue", value);
    }

    @Test
    void defaultsExpertAndOrg() {
        // User 2's expert is saved first, so the default cannot simply be the first record: the
        // form must pick the expert whose user is the current user, 1.
        save("src_expert", "user", 2L, "name", "Bob");
        Object expertId = save("src_expert", "user", 1L, "name", "Ann").getPkValue();
        FormView v = Forms.open("src_myexpertleave");
        assertEquals(expertId, ((DynamicObject) v.getModel().getValue("expert")).getPkValue());
        assertEquals(1L, v.getModel().getDataEntity().getLong("org.id"));

        RequestContext.get().setCurrUserId(3L); // a user with no expert record: the field stays empty
        assertNull(Forms.open("src_myexpertleave").getModel().getValue("expert"));
    }

    @Test
    void saveNumbersByBaseEntityRule() {
        // Trace: the rule gives prefix QJ plus a 3-digit serial, and QJ001 already exists on the
        // base entity src_expertleave, so saving the self-help bill yields QJ002. Numbering
        // therefore counts bills of the base entity.
        save("bos_coderule", "bizobject", "src_expertleave", "prefix", "QJ", "length", 3);
        save("src_expertleave", "billno", "QJ001");
        FormView v = Forms.open("src_myexpertleave");
        v.invokeOperation("save");
        assertEquals("QJ002", v.getModel().getValue("billno"));
    }

    @Test
    void selfHelpSubmitIsAudited() {
        FormView v = openFromSelfHelpList();
        // Without the audit parameter, a self-help submit goes straight to status C, both in the
        // database and on the form, and the form is refreshed to show it.
        v.invokeOperation("submit");
        Object id = v.getModel().getDataEntity().getPkValue();
        assertEquals("C", BusinessDataServiceHelper.loadSingle(id, "src_myexpertleave").getString("billstatus"));
        assertEquals("C", v.getModel().getValue("billstatus"));
        assertTrue(v.invokedOperations.contains("refresh"));
    }

    @Test
    void auditButtonHiddenWhenAuditNeeded() {
        // With the parameter set to 1, the audit button is hidden and submit stops at status B
        // instead of auditing automatically as in selfHelpSubmitIsAudited.
        appParam("src_myexpertleave", "1");
        FormView v = openFromSelfHelpList();
        assertEquals(Boolean.FALSE, v.visible.get("bar_audit"));
        v.invokeOperation("submit");
        assertEquals("B", v.getModel().getValue("billstatus"));

        assertNull(Forms.open("src_myexpertleave").visible.get("bar_audit")); // not self-help
    }

    @Test
    void selfHelpListOnlyForExperts() {
        // No expert record exists yet, so the self-help list closes and shows the tip.
        FormView refused = openList(true);
        assertTrue(refused.closed);
        assertEquals("您不是专家库的专家，无法进行此操作。", refused.lastMessage("tip").text);

        DynamicObject mine = save("src_expert", "user", 1L, "status", "C");
        DynamicObject others = save("src_expert", "user", 2L, "status", "C");
        // Three bills are saved: the current user's self-help draft, another expert's self-help
        // bill in status B, and another expert's non-self-help draft. The self-help list shows
        // only the first; the administrator list shows the second and third.
        save("src_myexpertleave", "expert", mine.getPkValue(), "isselfhelp", "1", "billstatus", "A");
        save("src_myexpertleave", "expert", others.getPkValue(), "isselfhelp", "1", "billstatus", "B");
        save("src_myexpertleave", "expert", others.getPkValue(), "isselfhelp", "0", "billstatus", "A");
        assertEquals(1, listed(openList(true)));
        assertEquals(2, listed(openList(false))); // self-help drafts are hidden from the administrator
    }

    private static int listed(FormView list) {
        // Counts the rows held by the billlistap list control.
        return ((BillList) list.getControl("billlistap")).getCurrentListAllRowCollection().size();
    }

    @Test
    void leaveDays() throws ParseException {
        FormView v = Forms.open("src_myexpertleave");
        // Trace: 05-01 to 05-03 counts both ends, so 3 days. Moving dateto to 04-30, before
        // datefrom, sets number to 0 rather than a negative count.
        v.getModel().setValue("datefrom", d("2024-05-01 00:00"));
        v.getModel().setValue("dateto", d("2024-05-03 00:00"));
        assertTrue(PdsExpertItemUtils.calcLeaveDays(v).isSucced());
        assertEquals(3, v.getModel().getDataEntity().getInt("number"));
        v.getModel().setValue("dateto", d("2024-04-30 00:00"));
        PdsExpertItemUtils.calcLeaveDays(v);
        assertEquals(0, v.getModel().getDataEntity().getInt("number"));
    }

    @Test
    void projectF7OfTheExpert() {
        FormView v = Forms.open("test_expertitem");
        // Row -1 fires the F7 event for the header field; with no expert chosen, the helper
        // cancels it and shows a tip.
        BeforeF7SelectEvent noExpert = v.f7("project", -1);
        PdsExpertItemUtils.setProjectFilter(v, noExpert);
        assertTrue(noExpert.isCancel());
        assertEquals("请先选择专家，再选择专家参与的寻源项目。", v.lastMessage("tip").text);

        Object p1 = save("src_project", "billno", "P1").getPkValue();
        save("src_project", "billno", "P2");
        // Two member rows point at P1 and one at project id 0, all for user 5. The filter must
        // collapse the duplicates and ignore the id that has no project, so it selects only P1 and
        // never P2.
        save("src_memberclarify", "project", p1, "bidder", 5L);
        save("src_memberclarify", "project", p1, "bidder", 5L);
        save("src_memberclarify", "project", 0L, "bidder", 5L);
        v.getModel().setValue("expert", save("src_expert", "user", 5L).getPkValue());
        BeforeF7SelectEvent evt = v.f7("project", -1);
        PdsExpertItemUtils.setProjectFilter(v, evt);
        ListShowParameter f7 = (ListShowParameter) evt.getFormShowParameter();
        assertEquals(1, QueryServiceHelper.query("src_project", "id",
                f7.getListFilterParameter().getFilter().toArray()).size());
    }

    @Test
    void businessScopeIsTheUnion() {
        FormView v = Forms.open("test_expertitem");
        // Trace: {11,12} and {12,13} merge to {11,12,13}, three ids. An empty array then clears
        // the field rather than keeping the old ids.
        PdsExpertItemUtils.setBizType(v, new DynamicObject[] {category(11L, 12L), category(12L, 13L)});
        assertEquals(3, MultiBasedataUtils.getBasedataIdSet(v.getModel().getDataEntity(), "biztype").size());
        PdsExpertItemUtils.setBizType(v, new DynamicObject[0]);
        assertTrue(MultiBasedataUtils.getBasedataIdSet(v.getModel().getDataEntity(), "biztype").isEmpty());
    }

    private static DynamicObject category(Object... bizTypeIds) {
        FormView row = Forms.open("test_expertitem");
        row.getModel().setValue("biztype", bizTypeIds);
        return row.getModel().getDataEntity();
    }

    @Test
    void bidOpeningRange() throws ParseException {
        Object projectId = save("src_project", "billno", "P1").getPkValue();
        // Two bid-opening configs of the project are saved out of date order. The helper takes the
        // earliest start and the latest end over the rows whose srcentryid points at a config.
        Object c1 = save("src_bidopenconfig", "billid", projectId, "datefrom", d("2024-05-02 09:00"),
                "dateto", d("2024-05-02 12:00")).getPkValue();
        Object c2 = save("src_bidopenconfig", "billid", projectId, "datefrom", d("2024-05-01 09:00"),
                "dateto", d("2024-05-01 11:00")).getPkValue();
        FormView v = Forms.open("test_expertitem");
        v.getModel().setValue("project", projectId);
        DynamicObject[] rows = {newObj("test_expertitem", "srcentryid", c1), newObj("test_expertitem", "srcentryid", c2)};
        PdsExpertItemUtils.setBidAssessTime(v, rows);
        assertEquals(d("2024-05-01 09:00"), v.getModel().getValue("datefrom"));
        assertEquals(d("2024-05-02 12:00"), v.getModel().getValue("dateto"));

        // A row pointing at no config leaves the earlier range in place; an empty array clears it.
        PdsExpertItemUtils.setBidAssessTime(v, new DynamicObject[] {newObj("test_expertitem", "srcentryid", 99L)});
        assertEquals(d("2024-05-01 09:00"), v.getModel().getValue("datefrom"));
        PdsExpertItemUtils.setBidAssessTime(v, new DynamicObject[0]);
        assertNull(v.getModel().getValue("datefrom"));
    }

    @Test
    void signInAttendanceHours() throws ParseException {
        FormView v = Forms.open("test_expertitem");
        IDataModel m = v.getModel();
        // With no sign-in rows, the result is the not-signed-in item type and the hours are zero.
        PdsExpertItemUtils.setSigninTime(v, new DynamicObject[0]);
        PdsExpertItemUtils.setAttendResult(v);
        assertEquals(1813174051322063872L, m.getDataEntity().getLong("itemtype.id")); // not signed in
        PdsExpertItemUtils.setAssessHours(v);
        assertEquals(0, BigDecimal.ZERO.compareTo(m.getDataEntity().getBigDecimal("number")));

        DynamicObject[] rows = {
            newObj("test_expertitem", "signintime", d("2024-05-01 09:10"), "finishdate", d("2024-05-01 11:00")),
            newObj("test_expertitem", "signintime", d("2024-05-01 08:55"), "finishdate", d("2024-05-01 10:30"))};
        // Trace: the earliest sign-in is 08:55 and the latest finish is 11:00, which is 125
        // minutes. 125/60 = 2.083, kept as 2.08 with two decimals.
        PdsExpertItemUtils.setSigninTime(v, rows);
        assertEquals(d("2024-05-01 08:55"), m.getValue("signdatefrom"));
        assertEquals(d("2024-05-01 11:00"), m.getValue("signdateto"));
        PdsExpertItemUtils.setAssessHours(v);
        assertEquals(new BigDecimal("2.08"), m.getDataEntity().getBigDecimal("number"));

        // The attend result compares the sign-in start with datefrom. Signing in at 08:55, before
        // 09:00, counts as attended; with datefrom at 08:30, the same sign-in is late.
        m.setValue("datefrom", d("2024-05-01 09:00"));
        PdsExpertItemUtils.setAttendResult(v);
        assertEquals(1812974196536393728L, m.getDataEntity().getLong("itemtype.id")); // attended
        m.setValue("datefrom", d("2024-05-01 08:30"));
        PdsExpertItemUtils.setAttendResult(v);
        assertEquals(1813173956916669440L, m.getDataEntity().getLong("itemtype.id")); // late
    }

    @Test
    void auditLogsUnauditRestores() throws ParseException {
        DynamicObject expert = save("src_expert", "user", 1L, "name", "Ann", "pausefrom", d("2024-05-01 00:00"));
        // Audit writes a snapshot of the expert into src_expertupdatelog. Unaudit then copies the
        // logged name and pausefrom back onto the expert, undoing the later edits.
        PdsExpertItemUtils.expertUpdateLog(expert, "audit");
        DynamicObject log = QueryServiceHelper.queryOne("src_expertupdatelog", "expert,name,pausefrom", null);
        assertEquals(expert.getPkValue(), log.get("expert"));
        assertEquals("Ann", log.getString("name"));

        expert.set("name", "Changed");
        expert.set("pausefrom", null);
        PdsExpertItemUtils.expertUpdateLog(new DynamicObject[] {expert}, "unaudit");
        assertEquals("Ann", expert.getString("name"));
        assertEquals(d("2024-05-01 00:00"), expert.getDate("pausefrom"));
    }

    @Test
    void lookups() {
        FormView v = Forms.open("test_expertitem");
        // With no project chosen the lookup gives null. After that, user 5 has two member rows of
        // types 3 and 1, and only one of them is returned.
        assertNull(PdsExpertItemUtils.getProjectInfo(v));
        Object projectId = save("src_project", "billno", "P1").getPkValue();
        save("src_memberclarify", "project", projectId, "bidder", 5L, "type", "3");
        save("src_memberclarify", "project", projectId, "bidder", 5L, "type", "1");
        v.getModel().setValue("project", projectId);
        v.getModel().setValue("expert", save("src_expert", "user", 5L).getPkValue());
        assertEquals(1, PdsExpertItemUtils.getProjectInfo(v).length);
    }
}
