/*
 * Checks scheme selection driven by pds_extfilter records built with ExtFilterRows. A filter
 * number is turned into a query filter, a best-first id list, a default value for a scheme field,
 * an F7 list filter, or an automatic scheme for a component page under a project page. Across the
 * tests a scheme passes the AUDITED condition only with status C, a higher matchfield ranks a
 * scheme first, and number breaks ties. An unknown filter number yields null, zero, an empty list
 * or no change, unless the field is must-input.
 */
package kd.scm.pds.common.schemefilter;

import static kd.scm.pds.common.extfilter.ExtFilterRows.addParameter;
import static kd.scm.pds.common.extfilter.ExtFilterRows.addRow;
import static kd.scm.pds.common.extfilter.ExtFilterRows.extFilter;
import static kd.scm.pds.common.extfilter.ExtFilterRows.ids;
import static kd.scm.pds.common.extfilter.ExtFilterRows.set;
import static kd.scm.pds.common.extfilter.ExtFilterRows.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import standin.form.FormView;
import standin.form.Forms;

/** Scheme selection through pds_extfilter numbers (SchemeFilterUtils) and SrcSchemeFilterByProject. */
public class SchemeFilterTest extends JobTest {

    /**
     * Filter condition that keeps only schemes whose status is C.
     */
    private static final String AUDITED = "[{\"field\":\"status\",\"value\":\"C\",\"name\":\"Status\"}]";
    private DynamicObject org1;
    private DynamicObject org2;
    private DynamicObject project;

    /**
     * Runs before each test: creates two orgs and a project of org1 with flow F1, which later
     * tests reach through srctype.
     */
    @BeforeEach
    void project() {
        org1 = save("bos_org", "name", "Org A");
        org2 = save("bos_org", "name", "Org B");
        project = save("src_project", "billno", "P-1", "org", org1, "srctype", save("pds_flowconfig", "number", "F1"));
    }

    /**
     * Stores a src_scheme with the given status, matchfield, org and projectid, and returns its
     * new id. When a project is given, it also adds a row to the scheme's project multi-basedata
     * field.
     */
    private static long scheme(String number, String status, int matchfield, DynamicObject org, DynamicObject project,
            long projectId) {
        DynamicObject scheme = newObj("src_scheme", "number", number, "status", status, "matchfield", matchfield, "org", org,
                "projectid", projectId);
        if (project != null) {
            addRow(scheme, "project", "fbasedataid", project);
        }
        return store(scheme).getLong("id");
    }

    @Test
    void extFilterNumberGivesGridFieldMatchAndPluginConditions() {
        // The number G5Scheme also names SrcSchemeFilterByProject, which contributes project-based
        // conditions.
        DynamicObject filter = extFilter("G5Scheme", "src_scheme", AUDITED, SrcSchemeFilterByProject.class);
        filter.set("bizobject", "src_project");
        // Grid row: the scheme's org has to equal the project's org.
        store(addRow(filter, "entryentity_field", "fieldenable", true, "queryfield", "org", "queryfieldtype", "OrgEdit",
                "queryfieldname", "Org", "valuefield", "org", "valuefieldtype", "OrgEdit", "matchtype", "="));
        // S1 matches on org, and S2 has no org but lists this project; both are kept. S3 fails on
        // org and S4 on status, while S5 lists another project and S6 another projectid.
        long own = scheme("S1", "C", 0, org1, null, 0L);
        long forProject = scheme("S2", "C", 0, null, project, 0L);
        scheme("S3", "C", 0, org2, null, 0L);
        scheme("S4", "A", 0, org1, null, 0L);
        scheme("S5", "C", 0, org1, save("src_project", "billno", "P-2"), 0L);
        scheme("S6", "C", 0, org1, null, 123L);

        QFilter qfilter = SchemeFilterUtils.getQFilterByExtFilterScheme("src_scheme", "G5Scheme", project, null);
        assertEquals(set(own, forProject), ids("src_scheme", qfilter));

        ExtFilterContext context = new ExtFilterContext();
        context.setProjectObj(project);
        context.setNumber("G5Scheme");
        SchemeFilterUtils.getSchemeQFilter(context);
        assertEquals("src_scheme", context.getBaseDataType());
        // The description begins with the condition text and then gives the grid match with the
        // project's org name.
        assertTrue(context.getDescription().toString().startsWith("Status = C"));
        assertTrue(context.getDescription().toString().contains("Org  等于  Org A"), context.getDescription().toString());

        // An unknown number gives null rather than a filter that matches nothing.
        assertNull(SchemeFilterUtils.getQFilterByExtFilterScheme("src_scheme", "G5None", project, null));
    }

    @Test
    void bestSchemeComesFirstAndFilterFieldReturnsReferencedIds() {
        extFilter("G5First", "src_scheme", AUDITED);
        // Ranked by matchfield, highest first: best 3, middle 2, low 1. D has the highest
        // matchfield but status A.
        long low = scheme("B", "C", 1, org1, null, 0L);
        long best = scheme("C", "C", 3, org2, null, 0L);
        long middle = scheme("A", "C", 2, org1, null, 0L);
        scheme("D", "A", 9, org1, null, 0L);

        assertEquals(best, SchemeFilterUtils.getFirstSchemeId(project, "G5First", null));
        assertEquals(Arrays.asList(best, middle, low), SchemeFilterUtils.getAllSchemeIds(project, "G5First", null));
        DynamicObject byOrg = extFilter("G5Org", "src_scheme", AUDITED);
        // With filterfield org the returned ids are the schemes' org ids, in number order A, B, C,
        // so org1 appears twice.
        byOrg.set("filterfield", "org");
        byOrg.set("orderby", "number");
        store(byOrg);
        assertEquals(Arrays.asList(org1.getLong("id"), org1.getLong("id"), org2.getLong("id")),
                SchemeFilterUtils.getAllSchemeIds(project, "G5Org", null));
        // An unknown number yields id 0 and an empty list.
        assertEquals(0L, SchemeFilterUtils.getFirstSchemeId(project, "G5None", null));
        assertEquals(Collections.emptyList(), SchemeFilterUtils.getAllSchemeIds(project, "G5None", null));

        // No base type is stored here; the scheme entity is passed in each call instead.
        extFilter("G5File", null, AUDITED);
        DynamicObject negotiate = entityObj("src_negotiatebill");
        DynamicObject other = entityObj("src_project");
        save("pds_filescheme", "number", "F2", "status", "C", "matchfield", 1, "bizobject", negotiate);
        long file = save("pds_filescheme", "number", "F1", "status", "C", "matchfield", 1, "bizobject", negotiate).getLong("id");
        save("pds_filescheme", "number", "F0", "status", "C", "matchfield", 5, "bizobject", other);
        // F1 and F2 tie on matchfield 1, so number puts F1 first. F0 has matchfield 5 but belongs
        // to another business object.
        assertEquals(file, SchemeFilterUtils.getFirstSchemeIdByBizObject("src_negotiatebill", project, "pds_filescheme",
                "G5File", null));
        assertEquals("F1", SchemeFilterUtils.getFirstSchemeByBizObject("src_negotiatebill", project, "pds_filescheme",
                "G5File", null).getString("number"), "the best scheme of the business object");
        // An unknown number returns no scheme object.
        assertNull(SchemeFilterUtils.getFirstSchemeByBizObject("src_negotiatebill", project, "pds_filescheme", "G5None", null));
    }

    @Test
    void schemeFieldDefaultsToTheBestAllowedScheme() {
        extFilter("G5Default", "src_scheme", AUDITED);
        // S1 ranks above S2 on matchfield; S3 has the highest matchfield but is not status C.
        long best = scheme("S1", "C", 2, org1, null, 0L);
        long other = scheme("S2", "C", 1, org1, null, 0L);
        long notAllowed = scheme("S3", "A", 5, org1, null, 0L);
        FormView v = Forms.open("src_aptitudeconfig");

        // An empty field receives the best allowed scheme.
        SchemeFilterUtils.setSchemeDefaultValue(v, project, "G5Default", "scheme", null);
        assertEquals(best, v.getModel().getDataEntity().getLong("scheme.id"));
        v.getModel().setValue("scheme", other);
        SchemeFilterUtils.setSchemeDefaultValue(v, project, "G5Default", "scheme", null);
        assertEquals(other, v.getModel().getDataEntity().getLong("scheme.id"), "an allowed choice stays");
        // A value outside the allowed set is replaced by the best allowed scheme.
        v.getModel().setValue("scheme", notAllowed);
        SchemeFilterUtils.setSchemeDefaultValue(v, project, "G5Default", "scheme", null);
        assertEquals(best, v.getModel().getDataEntity().getLong("scheme.id"));

        SchemeFilterUtils.setSchemeDefaultValue(v, project, "G5None", "scheme", null);
        assertEquals(best, v.getModel().getDataEntity().getLong("scheme.id"), "nothing allowed, not must-input: kept");
        Map<String, Object> mustInput = new HashMap<>();
        mustInput.put("ismustinput", true);
        // With ismustinput the field is cleared when no scheme is allowed.
        SchemeFilterUtils.setSchemeDefaultValue(v, project, "G5None", "scheme", mustInput);
        assertNull(v.getModel().getValue("scheme"));
    }

    @Test
    void schemeF7ListsOnlyAllowedSchemes() {
        extFilter("G5F7", "src_scheme", AUDITED);
        long best = scheme("S1", "C", 2, org1, null, 0L);
        long other = scheme("S2", "C", 1, org1, null, 0L);
        scheme("S3", "A", 5, org1, null, 0L);
        FormView v = Forms.open("src_aptitudeconfig");
        Map<String, Object> params = new HashMap<>();
        params.put("schemetype", "2");

        BeforeF7SelectEvent evt = v.f7("scheme", -1);
        // The F7 list is restricted to the allowed ids and ordered best-first, and the params map
        // reaches the list as custom params.
        SchemeFilterUtils.setSchemeF7Filter(evt, project, "G5F7", params);
        ListShowParameter list = (ListShowParameter) evt.getFormShowParameter();
        assertEquals(set(best, other), ids("src_scheme", list.getListFilterParameter().getFilter()));
        assertEquals("matchfield desc,number", list.getListFilterParameter().getOrderBy());
        assertEquals("2", list.getCustomParams().get("schemetype"));

        evt = v.f7("scheme", -1);
        // With an unknown number and no params the list filter is left null, so the list is not
        // restricted.
        SchemeFilterUtils.setSchemeF7Filter(evt, project, "G5None", null);
        assertNull(((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getFilter());
        params.put("ismustinput", true);
        // ismustinput turns the same case into a filter that matches no scheme.
        SchemeFilterUtils.setSchemeF7Filter(evt, project, "G5None", params);
        assertTrue(ids("src_scheme", ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getFilter())
                .isEmpty(), "must-input with nothing allowed: nothing to pick");
    }

    @Test
    void componentSchemeFollowsTheFlowParameters() {
        DynamicObject flow = project.getDynamicObject("srctype");
        // The assertions below tie isautosetscheme and isautosetscheme2 to scoretype 1 and 2, and
        // isautosetscheme3 to src_aptitudeconfig.
        addParameter(flow, "isautosetscheme", "true");
        addParameter(flow, "isautosetscheme2", "false");
        store(addParameter(flow, "isautosetscheme3", "1"));
        // The filter number is the component's form id.
        extFilter("src_aptitudeconfig", "src_scheme", AUDITED);
        long best = scheme("S1", "C", 2, org1, null, 0L);
        BillShowParameter projectPage = new BillShowParameter();
        projectPage.setFormId("src_project");
        projectPage.setPkId(project.getPkValue());
        FormView projectView = Forms.open(projectPage);
        FormShowParameter componentPage = new FormShowParameter();
        componentPage.setFormId("src_aptitudeconfig");
        // The component is opened with the project page as its parent, which is where the scheme
        // logic finds the project.
        FormView v = Forms.open(componentPage, projectView);

        v.getModel().setValue("scoretype", "1");
        // scoretype 1 with isautosetscheme true sets the best scheme.
        SchemeFilterUtils.autoSetScheme(v, 0, null, v.getModel());
        assertEquals(best, v.getModel().getDataEntity().getLong("scheme.id"));
        v.getModel().setValue("scoretype", "2");
        // scoretype 2 with isautosetscheme2 false clears the field.
        SchemeFilterUtils.autoSetScheme(v, 0, null, v.getModel());
        assertNull(v.getModel().getValue("scheme"), "isautosetscheme2 off: cleared");
        SchemeFilterUtils.autoSetScheme(v, v.getModel(), 0);
        assertEquals(best, v.getModel().getDataEntity().getLong("scheme.id"), "src_aptitudeconfig reads isautosetscheme3");

        // Opened without a project page, so autoSetScheme keeps the scheme already chosen.
        FormView alone = Forms.open("src_aptitudeconfig");
        alone.getModel().setValue("scheme", best);
        SchemeFilterUtils.autoSetScheme(alone, alone.getModel(), 0);
        assertEquals(best, alone.getModel().getDataEntity().getLong("scheme.id"), "no project page: left alone");
    }
}
