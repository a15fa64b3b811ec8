package kd.scm.pds.common.expertfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.expertfilter.expertfilter.ExpertFilterUtils;
import standin.form.FormView;
import standin.form.Forms;

/**
 * The expert selection tool (pds_experthelper with PdsExpertSelectHelper): the registered init,
 * context and return plug-ins, the preset default expert scheme with its three exclusion plug-ins,
 * and the draw log written on close.
 */
public class ExpertSelectToolTest extends JobTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;
    private final Date from = new Date(System.currentTimeMillis() + 24 * HOUR);
    private final Date to = new Date(from.getTime() + 8 * HOUR);
    private DynamicObject project;
    private long free1;
    private long free2;

    @BeforeEach
    void experts() {
        DynamicObject org = save("bos_org", "name", "Org A");
        project = save("src_project", "billno", "P-1", "org", org, "managetype", "2",
                "sourcetype", save("pds_extdata", "number", "C010405"));
        free1 = expert("E1", 501L, "1").getLong("id");
        free2 = expert("E2", 502L, "1").getLong("id");
        expert("E3", 503L, "0"); // not enabled: the scheme's own condition drops it
        // The pause starts a day before the window and ends an hour into it, so it overlaps and
        // excludes E4.
        expert("E4", 504L, "1", "pausefrom", new Date(from.getTime() - 24 * HOUR), "pauseto", new Date(from.getTime() + HOUR));
        // Audited (C) leave starting an hour into the window excludes E5.
        save("src_expertleave", "expert", expert("E5", 505L, "1"), "billstatus", "C",
                "datefrom", new Date(from.getTime() + HOUR), "dateto", new Date(to.getTime() + 48 * HOUR));
        // Leave in state A is not audited, so free2 stays free.
        save("src_expertleave", "expert", free2, "billstatus", "A", "datefrom", from, "dateto", to); // not audited
        save("src_expertleave", "expert", expert("E7", 507L, "1"), "billstatus", "C",
                "datefrom", new Date(from.getTime() - HOUR), "dateto", new Date(to.getTime() + HOUR)); // covers the window
        // A pause lying wholly inside the window excludes E8 too.
        expert("E8", 508L, "1", "pausefrom", new Date(from.getTime() + HOUR), "pauseto", new Date(to.getTime() - HOUR));
        DynamicObject supplier = save("bd_supplier", "name", "Supplier S");
        // Enrolling the supplier in the project is what excludes E6, the expert tied to it.
        save("src_enrollsupplier", "billid", project.getLong("id"), "supplier", supplier);
        expert("E6", 506L, "1", "supplier", supplier);
    }

    /**
     * Extra fields come as alternating name and value pairs; each expert is enabled or not by the
     * given flag and is in state C.
     */
    private static DynamicObject expert(String number, long userId, String enable, Object... more) {
        DynamicObject expert = newObj("src_expert", "number", number, "name", number, "user", userId, "status", "C",
                "enable", enable);
        for (int i = 0; i < more.length; i += 2) {
            expert.set((String) more[i], more[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {expert});
        return expert;
    }

    /**
     * Every tool gets the project and the window; extra custom parameters come as alternating name
     * and value pairs.
     */
    private FormView openTool(Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pds_experthelper");
        p.setCustomParam("project", project.getLong("id"));
        p.setCustomParam("datefrom", from);
        p.setCustomParam("dateto", to);
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return Forms.open(p);
    }

    /**
     * Expert ids of the grid rows, as a set, so draw order does not matter.
     */
    private static Set<Long> drawn(FormView v) {
        return v.getModel().getEntryEntity("entryentity").stream().map(r -> r.getLong("expert.id"))
                .collect(Collectors.toSet());
    }

    @Test
    void toolDrawsReturnsAndLogsTheExperts() {
        FormView v = openTool();
        // Opening draws nothing into the grid unless the scheme sets isautoquery.
        assertTrue(drawn(v).isEmpty(), "without isautoquery the first draw is not shown");

        v.invokeOperation("refresh");
        assertEquals(new HashSet<>(Arrays.asList(free1, free2)), drawn(v));
        // After the first refresh, turns is 1 and number counts the 2 drawn experts.
        assertEquals(1, v.getModel().getValue("turns"));
        assertEquals(2, v.getModel().getValue("number"));
        assertTrue(v.getModel().getValue("description").toString().contains("Expert"), "labelled with the base data name");
        // The filter used for the draw is kept serialized in qfilter_tag.
        assertNotNull(QFilter.fromSerializedString((String) v.getModel().getValue("qfilter_tag")));
        DynamicObjectCollection schemes = (DynamicObjectCollection) v.getModel().getValue("scheme");
        assertEquals("src_expertscheme_default", schemes.get(0).getString("fbasedataid.number"));

        v.invokeOperation("confirm");
        @SuppressWarnings("unchecked")
        Map<String, Object> returned = (Map<String, Object>) v.returnData;
        // The caller gets user ids (501, 502), not expert ids, and isadd false because this was
        // not an add-on draw.
        assertEquals(new HashSet<>(Arrays.asList(501L, 502L)), new HashSet<>((List<?>) returned.get("expertuser")));
        assertEquals(Boolean.FALSE, returned.get("isadd"));

        v.invokeOperation("close");
        assertTrue(v.closed);
        // Querying with an entry field yields one row per entry, so one log with two experts gives
        // two rows.
        DynamicObjectCollection logs = QueryServiceHelper.query("pds_expselectlog", "turns,project,entryentity.expert",
                new QFilter("project", "=", project.getLong("id")).toArray());
        assertEquals(2, logs.size(), "one log with a row per expert");
        assertEquals(1, logs.get(0).getInt("turns"));
    }

    @Test
    void exitAsksOnlyOnceExpertsWereDrawnAndAddOnDrawsSkipDrawnExperts() {
        FormView v = openTool();
        // Exit with no experts drawn closes at once and writes no log.
        v.invokeOperation("exit");
        assertTrue(v.closed, "nothing drawn: closes at once");
        assertEquals(0, QueryServiceHelper.query("pds_expselectlog", "id", null).size());

        v = openTool("expertcount", 1);
        v.invokeOperation("refresh");
        Set<Long> first = drawn(v);
        assertEquals(1, first.size(), "expertcount limits the draw");
        // With isadd set, the next refresh keeps the drawn rows and appends new ones rather than
        // replacing the grid.
        v.getModel().setValue("isadd", true);
        v.invokeOperation("refresh");
        assertEquals(new HashSet<>(Arrays.asList(free1, free2)), drawn(v), "the add-on draw appends the other expert");
        assertEquals(2, v.getModel().getValue("turns"));
        assertTrue(v.getModel().getValue("condition").toString().contains("\n"), "one condition line per turn");
        // Both free experts are already drawn, so a third add-on refresh finds no one and the grid
        // is not cleared.
        v.invokeOperation("refresh");
        assertEquals(2, drawn(v).size(), "nobody left: the grid stays");

        v.invokeOperation("expert");
        ListShowParameter list = (ListShowParameter) v.shownForms.get(v.shownForms.size() - 1);
        assertEquals("src_expert", list.getBillFormId());
        // The expert list opened from the tool is filtered to the two drawn experts.
        assertEquals(2, QueryServiceHelper.query("src_expert", "id", list.getListFilterParameter().getFilter().toArray()).size());
        v.invokeOperation("logquery");
        list = (ListShowParameter) v.shownForms.get(v.shownForms.size() - 1);
        assertEquals("pds_expselectlog", list.getBillFormId());
        // The log list is filtered by the project id.
        assertEquals(project.getLong("id"), list.getListFilterParameter().getFilter().getValue());
        v.invokeOperation("exit");
        // Once experts were drawn, exit asks for confirmation instead of closing; answering Yes
        // closes and logs with turns 2.
        assertFalse(v.closed);
        assertEquals("confirm", v.messages.get(v.messages.size() - 1).kind);
        v.answerConfirm("exit", MessageBoxResult.Yes);
        assertTrue(v.closed);
        assertEquals(2, QueryServiceHelper.query("pds_expselectlog", "turns", null).get(0).getInt("turns"));
    }

    @Test
    void initModelFillsTheToolFromTheProject() {
        // packageid fills the package field, select_ids the scorers, and a given expertcount is
        // set and its field locked.
        FormView v = openTool("packageid", 77L, "select_ids", new HashSet<>(Arrays.asList(free1)), "expertcount", 3,
                "indextypeid", 9L);
        DynamicObject tool = v.getModel().getDataEntity();
        assertEquals(project.getLong("id"), tool.getLong("project.id"));
        // The project has no purchasing orgs, so the tool takes the project's own org.
        assertEquals(project.getLong("org.id"), tool.getDynamicObjectCollection("purorg").get(0).getLong("fbasedataid_id"),
                "no purchasing orgs on the project: its org");
        assertEquals(project.getLong("sourcetype.id"), tool.getLong("sourcetype.id"));
        assertEquals(77L, tool.getDynamicObjectCollection("package").get(0).getLong("fbasedataid_id"));
        assertEquals(free1, tool.getDynamicObjectCollection("scorers").get(0).getLong("fbasedataid_id"));
        assertEquals("2", tool.getString("managetype"));
        assertEquals(3, tool.getInt("expertcount"));
        assertEquals(Boolean.FALSE, v.enabled.get("expertcount"));
        assertEquals(from, tool.getDate("datefrom"));
        // All condition fields are hidden on open, then those of the schemes in use are shown
        // again.
        assertEquals(Boolean.FALSE, v.visible.get("condition_bos_user"), "conditions hidden on open");
        assertEquals(Boolean.TRUE, v.visible.get("condition_src_expert"), "but those of the schemes used shown");
    }

    @Test
    void confirmWithoutInvitedExpertsKeepsTheToolOpen() {
        FormView v = openTool();
        v.invokeOperation("confirm");
        // Confirm with nobody drawn shows an error and returns nothing, so the tool stays open.
        assertEquals("未筛选出符合条件的专家。", v.lastMessage("error").text);
        assertNull(v.returnData);

        v.invokeOperation("refresh");
        // Unticking isinvite on row 0 leaves one invited row, and only invited rows are returned.
        v.getModel().setValue("isinvite", false, 0);
        v.invokeOperation("confirm");
        @SuppressWarnings("unchecked")
        List<Long> users = (List<Long>) ((Map<String, Object>) v.returnData).get("expertuser");
        assertEquals(1, users.size(), "only invited rows are returned");
    }

    @Test
    void schemesOfOtherBaseDataNarrowTheExpertsThroughTheirUsers() {
        // A scheme on training base data with a billstatus C condition narrows the experts by
        // their users: user 501 has an audited training, 502 does not, so only E1 is drawn.
        DynamicObject scheme = newObj("src_expertscheme", "number", "training", "status", "C", "enable", "1",
                "basedata", entityObj("src_experttrain"),
                "filtercondition", "[{\"field\":\"billstatus\",\"value\":\"C\"}]");
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        save("src_experttrain", "user", save("bos_user", "id", 501L), "billstatus", "C");
        save("src_experttrain", "user", save("bos_user", "id", 502L), "billstatus", "A");
        FormView v = openTool();
        v.invokeOperation("refresh");
        assertEquals(new HashSet<>(Arrays.asList(free1)), drawn(v));
        // The default scheme and the training scheme each appear once, one per base data.
        assertEquals(2, ((DynamicObjectCollection) v.getModel().getValue("scheme")).size(), "one scheme per base data");
        assertTrue(v.getModel().getValue("description").toString().contains("src_experttrain"));

        // Limiting the scheme to source type X, which the project does not have, leaves it out, so
        // both free experts are drawn again.
        scheme.getDynamicObjectCollection("sourcetype").addNew().set("fbasedataid", save("pds_extdata", "number", "X"));
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        v = openTool();
        v.invokeOperation("refresh");
        assertEquals(2, drawn(v).size(), "a scheme for another source type is left out");
    }

    @Test
    void autoQuerySchemeShowsOnOpenAndF7ListsTheAllowedSchemes() {
        // The preset default scheme is loaded in full so a parameter row can be added to it.
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(
                QueryServiceHelper.queryOne("src_expertscheme", "id", null).getLong("id"), "src_expertscheme");
        DynamicObject para = scheme.getDynamicObjectCollection("entryentity_para").addNew();
        para.set("parameter", save("pds_extdata", "number", "isautoquery"));
        // isautoquery set to 1 makes the tool draw and show experts as soon as it opens.
        para.set("paramvalue", "1");
        SaveServiceHelper.save(new DynamicObject[] {scheme});

        FormView v = openTool();
        assertEquals(2, drawn(v).size(), "isautoquery: drawn and shown on open");

        // An F7 filter for src_expert that keeps enabled experts and sorts by number.
        save("pds_extfilter", "number", "expert_f7", "status", "C", "enable", "1", "basedata", "src_expert",
                "filtercondition", "[{\"field\":\"enable\",\"value\":\"1\"}]", "orderby", "number");
        ListShowParameter f7 = new ListShowParameter();
        Map<String, Object> params = new HashMap<>();
        ExpertFilterUtils.setExpertF7Filter(new BeforeF7SelectEvent(v, null, -1, f7), project, "expert_f7", params);
        assertEquals("number", f7.getListFilterParameter().getOrderBy());
        // The F7 filter applies only its condition, not the window and supplier exclusions, so all
        // seven enabled experts (every one but E3) pass.
        assertEquals(7, QueryServiceHelper.query("src_expert", "id", f7.getListFilterParameter().getFilter().toArray()).size());
        assertEquals(7, ExpertFilterUtils.getAllExpertIds(project, "expert_f7", params).size());

        ListShowParameter none = new ListShowParameter();
        // An unknown filter number with null parameters, no scheme and no must-input flag leaves
        // the F7 list unfiltered.
        ExpertFilterUtils.setExpertF7Filter(new BeforeF7SelectEvent(v, null, -1, none), project, "no_such_filter", null);
        assertNull(none.getListFilterParameter().getFilter(), "no scheme and not must-input: unfiltered");
        // With the experttype app parameter set to 5, invited experts are taken from src_expert.
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", "experttype", "paramvalue", "5");
        assertEquals("src_expert", ExpertFilterUtils.inviteExpertType());
    }
}
