/*
 * Checks ExtFilterFactory and ExtFilterUtils against saved configuration. That configuration is
 * pds_extfilter rows built with ExtFilterRows, plus the projects, orgs and rules they select; each
 * returned QFilter is queried back to the ids it picks. The factory test covers plug-in loading,
 * order, sharing and failure. The utility tests cover field-match conditions, stored grid
 * conditions ANDed with plug-ins, form helpers that fill field types and visibility, context
 * readers, and source type and flow matching per plug-in. A recurring rule is that a row whose
 * filtered field is empty applies to every value, so empty projects appear in several expected
 * sets.
 */
package kd.scm.pds.common.extfilter;

import static kd.scm.pds.common.extfilter.ExtFilterRows.addRow;
import static kd.scm.pds.common.extfilter.ExtFilterRows.extFilter;
import static kd.scm.pds.common.extfilter.ExtFilterRows.ids;
import static kd.scm.pds.common.extfilter.ExtFilterRows.set;
import static kd.scm.pds.common.extfilter.ExtFilterRows.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.expertfilter.expertfilter.PdsExpertFilterByExpertSupplier;
import kd.scm.pds.common.expertfilter.expertfilter.PdsExpertFilterByLeavePeriod;
import kd.scm.pds.common.expertfilter.expertfilter.PdsExpertFilterByPausePeriod;
import kd.scm.pds.common.extfilter.winrule.WinruleFilterByScourceType1;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.validator.ValidatorFilterBySourceFlow;
import kd.scm.pds.common.validator.ValidatorFilterBySourceType;
import standin.form.FormView;
import standin.form.Forms;

/** ExtFilterFactory and the ExtFilterUtils rules the filter and scheme jobs rest on. */
public class ExtFilterUtilsTest extends JobTest {

    private static DynamicObject project(String billno, Object... purorgs) {
        // This overload leaves the project name null, which the field-match test relies on for its
        // value project.
        return project(billno, null, purorgs);
    }

    private static DynamicObject project(String billno, String name, Object... purorgs) {
        // Every project is saved audited with status C, so a billstatus filter includes it unless
        // the test changes it; each purorg entry row holds one org.
        DynamicObject project = newObj("src_project", "billno", billno, "name", name, "billstatus", "C");
        for (Object org : purorgs) {
            addRow(project, "purorg", "fbasedataid", org);
        }
        return store(project);
    }

    @Test
    void filterPluginsOfAnAuditedRowComeInSeqOrderAndAreShared() {
        // Uses the expert scheme present before the test; its three enabled plug-ins come back in
        // seq order.
        long schemeId = QueryServiceHelper.queryOne("src_expertscheme", "id", null).getLong("id");
        List<Object> plugins = ExtFilterFactory.getInstance().getExtFilterInstance("src_expertscheme", schemeId);
        assertEquals(Arrays.asList(PdsExpertFilterByPausePeriod.class, PdsExpertFilterByLeavePeriod.class,
                PdsExpertFilterByExpertSupplier.class), plugins.stream().map(Object::getClass).collect(Collectors.toList()));
        // A second lookup returns the same instance, so plug-ins are shared between calls.
        assertSame(plugins.get(2), ExtFilterFactory.getInstance().getExtFilterInstance("src_expertscheme", schemeId).get(2));
        // For pds_extfilter the second argument is the row number, not an id; an unknown number
        // gives null rather than an empty list.
        List<Object> byNumber = ExtFilterFactory.getInstance().getExtFilterInstance("pds_extfilter", "ISrcValidator");
        assertEquals(Arrays.asList(ValidatorFilterBySourceType.class, ValidatorFilterBySourceFlow.class),
                byNumber.stream().map(Object::getClass).collect(Collectors.toList()));
        assertNull(ExtFilterFactory.getInstance().getExtFilterInstance("pds_extfilter", "G5None"));

        DynamicObject bad = extFilter("G5Bad", "src_scheme", null, WinruleFilterByScourceType1.class);
        // Disabled entries are skipped without resolving their class, so the missing class fails
        // only once its entry is enabled. It then throws a KDBizException whose message starts
        // with the class name.
        addRow(bad, "entryentity", "entryenable", false, "pluginname", "kd.scm.pds.common.NoSuchFilter");
        store(bad);
        assertEquals(1, ExtFilterFactory.getInstance().getExtFilterInstance("pds_extfilter", "G5Bad").size(),
                "a disabled entry is not loaded");
        store(addRow(bad, "entryentity", "entryenable", true, "pluginname", "kd.scm.pds.common.NoSuchFilter"));
        KDBizException e = assertThrows(KDBizException.class,
                () -> ExtFilterFactory.getInstance().getExtFilterInstance("pds_extfilter", "G5Bad"));
        assertTrue(e.getMessage().startsWith("kd.scm.pds.common.NoSuchFilter###instance classException"));
    }

    @Test
    void fieldMatchRowsBecomeConditionsThatAlsoAcceptEmptyFields() {
        DynamicObject o1 = save("bos_org", "name", "Org 1");
        DynamicObject o2 = save("bos_org", "name", "Org 2");
        DynamicObject o3 = save("bos_org", "name", "Org 3");
        DynamicObject value = project("P-7", o1, o2);
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("pds_extfilter");
        // Five field rows are added. purorg must share an org with the value, and name must be
        // like the value's billno. Three rows are skipped: one disabled, one whose value field
        // src_project lacks, and one with no match type.
        addRow(scheme, "entryentity_field", "fieldenable", true, "queryfield", "purorg", "queryfieldtype", "MulBasedataEdit",
                "queryfieldname", "Orgs", "valuefield", "purorg", "valuefieldtype", "MulBasedataEdit", "matchtype", "=");
        addRow(scheme, "entryentity_field", "fieldenable", true, "queryfield", "name", "queryfieldtype", "TextEdit",
                "queryfieldname", "Name", "valuefield", "billno", "valuefieldtype", "TextEdit", "matchtype", "like");
        addRow(scheme, "entryentity_field", "fieldenable", false, "queryfield", "billno", "queryfieldtype", "TextEdit",
                "valuefield", "billno", "valuefieldtype", "TextEdit", "matchtype", "=");
        addRow(scheme, "entryentity_field", "fieldenable", true, "queryfield", "billno", "queryfieldtype", "TextEdit",
                "valuefield", "nosuchfield", "valuefieldtype", "TextEdit", "matchtype", "=");
        addRow(scheme, "entryentity_field", "fieldenable", true, "queryfield", "billno", "valuefield", "billno",
                "matchtype", "");
        // Trace with value P-7 and orgs o1 and o2. X matches on o1 and on its name; Y has neither
        // field set and passes both; Z fails on org o3; W fails on its name; V fails the
        // billstatus condition already in the context. The value project itself passes with its
        // empty name.
        DynamicObject both = project("X", "in P-7 too", o1);
        DynamicObject empty = project("Y");
        project("Z", "P-7", o3);
        project("W", "other", o2);
        DynamicObject notAudited = project("V", "P-7", o1);
        notAudited.set("billstatus", "A");
        store(notAudited);

        ExtFilterContext context = new ExtFilterContext();
        context.setQfilter(new QFilter("billstatus", "=", "C"));
        ExtFilterUtils.getFieldMatchQFilter(context, scheme, value);
        // The conditions are ANDed onto the context filter, and the description gets one segment
        // per used row, with the org names joined.
        assertEquals(set(value, both, empty), ids("src_project", context.getQfilter()));
        assertEquals(" 并且 Orgs  包括  Org 1、Org 2 并且 Name  相似  P-7", context.getDescription().toString());

        ExtFilterContext nothing = new ExtFilterContext();
        // An empty project supplies no values, so no condition is added and the context filter
        // stays null.
        ExtFilterUtils.getFieldMatchQFilter(nothing, scheme, BusinessDataServiceHelper.newDynamicObject("src_project"));
        assertNull(nothing.getQfilter(), "no values: no condition");
    }

    @Test
    void extFilterConditionAndsTheGridWithThePlugins() {
        // The stored condition is a JSON grid requiring enable 1; the plug-in adds a condition
        // driven by the sourcetype parameter.
        extFilter("tpl-src_winrule", "src_winrule", "[{\"field\":\"enable\",\"value\":\"1\"}]", WinruleFilterByScourceType1.class);
        DynamicObject any = save("src_winrule", "number", "1", "enable", "1");
        save("src_winrule", "number", "3", "enable", "1");
        DynamicObject off = save("src_winrule", "number", "4", "enable", "0");
        Map<String, Object> params = new HashMap<>();
        params.put("sourcetype", SourceTypeEnums.ENQUIRY.getId());

        // getExtQFilters ANDs both parts, leaving rule 1 only, and records the row number in
        // params. getExtFilterByPlugin returns the plug-in part alone, which with ENQUIRY selects
        // rules 1 and 4 whatever their enable value.
        assertEquals(set(any), ids("src_winrule", ExtFilterUtils.getExtQFilters("pds_extfilter", "tpl-src_winrule", null, params)));
        assertEquals("tpl-src_winrule", params.get("number"));
        assertEquals(set(any, off), ids("src_winrule", ExtFilterUtils.getExtFilterByPlugin("pds_extfilter", "tpl-src_winrule", null, params)));
        params.put("sourcetype", SourceTypeEnums.VIE.getId());
        // With VIE the plug-in gives no condition and the result is null; an unknown number also
        // gives null.
        assertNull(ExtFilterUtils.getExtFilterByPlugin("pds_extfilter", "tpl-src_winrule", null, params), "no rule for this type");
        assertNull(ExtFilterUtils.getExtQFilters("pds_extfilter", "G5None", null, null));
    }

    @Test
    void configFormGetsFieldTypesAndSchemesShowTheirFields() {
        FormView config = Forms.open("pds_extfilter");
        config.getModel().createNewEntryRow("entryentity_field");
        // Reads the field's editor type and caption from pds_experthelper into entry row 0. It
        // also caches the entity's field types in the page cache under the entity id plus
        // _protype.
        ExtFilterUtils.setPropertyType(config, "pds_experthelper", "purorg", "queryfieldtype", 0);
        assertEquals("MulBasedataEdit", config.getModel().getValue("queryfieldtype", 0));
        assertEquals("Purchasing orgs", config.getModel().getValue("queryfieldname", 0));
        ExtFilterUtils.setPropertyType(config, "pds_experthelper", "datefrom", "valuefieldtype", 0);
        assertEquals("DateTimeEdit", config.getModel().getValue("valuefieldtype", 0));
        assertTrue(config.getPageCache().get("pds_experthelper_protype").contains("DateTimeEdit"));
        // An empty field name clears the caption.
        ExtFilterUtils.setPropertyType(config, "pds_experthelper", "", "queryfieldtype", 0);
        assertNull(config.getModel().getValue("queryfieldname", 0), "an empty choice clears the caption");

        // The filter is found either by its number or by its base data entity, and both lookups
        // give the same field set.
        entityObj("src_project");
        DynamicObject matcher = extFilter("G5Match", "src_project", null);
        addRow(matcher, "entryselect", "fieldid", "org");
        addRow(matcher, "entryselect", "fieldid", "managetype");
        store(addRow(matcher, "entryselect", "fieldid", "billno"));
        assertEquals(new HashSet<>(Arrays.asList("org", "managetype", "billno")), ExtFilterUtils.getFilterFields("G5Match"));
        assertEquals(ExtFilterUtils.getFilterFields("G5Match"), ExtFilterUtils.getFilterFields("src_project"), "found by its base data too");
        FormView bill = Forms.open("src_project");
        bill.getModel().setValue("org", save("bos_org", "name", "Org 1"));
        bill.getModel().setValue("billno", "P-9");
        // Counts the filter fields the bill has filled: org and billno are set but managetype is
        // empty, so 2.
        assertEquals(2, ExtFilterUtils.getMatchFields(bill, "G5Match"), "an empty managetype does not count");
        assertNull(ExtFilterUtils.getFilterFields("G5None"));

        DynamicObject scheme = newObj("src_expertscheme", "number", "S", "status", "C", "enable", "1");
        // Display fields are comma-wrapped lists, and only enabled rows count. The enabled
        // field-match row adds its value field, so purorg, expertcount and datefrom become visible
        // while turns is never touched.
        addRow(scheme, "entryentity", "entryenable", true, "displayfields", ",purorg,expertcount,");
        addRow(scheme, "entryentity", "entryenable", false, "displayfields", ",turns,");
        addRow(scheme, "entryentity_field", "fieldenable", true, "valuefield", "datefrom");
        FormView tool = Forms.open("pds_experthelper");
        ExtFilterUtils.setProperiesVisibleByScheme(store(scheme).getLong("id"), "src_expertscheme", tool, true);
        assertEquals(new HashSet<>(Arrays.asList("purorg", "expertcount", "datefrom")), tool.visible.entrySet().stream()
                .filter(e -> e.getValue() && !e.getKey().contains("src_expert")).map(Map.Entry::getKey).collect(Collectors.toSet()));
        assertFalse(tool.visible.containsKey("turns"));
    }

    @Test
    void contextReadersPreferParametersThenTheProjectOfTheBill() {
        DynamicObject type = save("pds_extdata", "number", "C010404");
        DynamicObject flow = save("pds_flowconfig", "number", "F1");
        DynamicObject org = save("bos_org", "name", "Org 1");
        DynamicObject project = project("P-1", org);
        project.set("sourcetype", type);
        project.set("srctype", flow);
        project.set("org", org);
        store(project);
        DynamicObject bill = save("src_negotiatebill", "billno", "N-1", "project", project);
        ExtFilterContext context = new ExtFilterContext();
        // Both context slots hold the negotiate bill, so each reader must reach the source type,
        // flow and org through the bill's project field.
        context.setProjectObj(bill);
        context.setBillObj(bill);

        assertEquals(type.getLong("id"), ExtFilterUtils.getSourceTypeIdFromContext(context));
        assertEquals(flow.getLong("id"), ExtFilterUtils.getSourceFlowIdFromContext(context));
        assertEquals(org.getLong("id"), ExtFilterUtils.getPurOrgIdFromContext(context));
        assertEquals(flow.getLong("id"), ExtFilterUtils.getSourceFlowOrSourceTypeId(bill, "srctype"));
        assertEquals("src", ExtFilterUtils.getAppId(context));
        // The bill has no request type or change template, so both readers fall back to 0.
        assertEquals(0L, ExtFilterUtils.getReqTypeIdFromContext(context), "the bill has no request type");
        assertEquals(0L, ExtFilterUtils.getChangeTypeId(bill));
        // True because the org sits in the project's purorg entries.
        assertTrue(ExtFilterUtils.isNeedExclude(org.getLong("id"), project, "purorg"));
        // A value in the parameter map wins over the project, so the source type reader now
        // returns 42.
        context.getParamMap().put("sourcetype", 42L);
        assertEquals(42L, ExtFilterUtils.getSourceTypeIdFromContext(context));

        // A change bill takes its change type from template.id.
        DynamicObject change = save("src_bidchange", "project", project, "template", save("src_changetype", "number", "T"));
        assertEquals(change.getLong("template.id"), ExtFilterUtils.getChangeTypeId(change));
        // Registering the bill entity as a pds_biznode gives a positive node id; an unregistered
        // entity gives 0.
        save("pds_biznode", "bizobject", entityObj("src_negotiatebill"));
        assertTrue(ExtFilterUtils.getBizNodeId("src_negotiatebill") > 0);
        assertEquals(0L, ExtFilterUtils.getBizNodeId("src_other"));
        // A bill with no project yields null instead of failing.
        assertNull(ExtFilterUtils.getBaseObjFromBillObj(save("src_negotiatebill", "billno", "N-2"), "org"), "no project");
    }

    @Test
    void emptyFieldsMeanTheRowAppliesToAll() {
        DynamicObject o1 = save("bos_org", "name", "Org 1");
        DynamicObject o2 = save("bos_org", "name", "Org 2");
        DynamicObject has = project("A", o1);
        DynamicObject none = project("B");
        DynamicObject other = project("C", o2);
        // Trace for purorg with o1: the plain filter selects A and the empty B, and the all-match
        // variant drops B. With o1 and o2, the all-match variant selects A and C but not B, so
        // only the plain variant admits empty fields.
        assertEquals(set(has, none), ids("src_project", ExtFilterUtils.getMultiBaseDataFilter("purorg", o1.getLong("id"))));
        assertEquals(set(has), ids("src_project", ExtFilterUtils.getMultiBaseDataFilterAllMatch("purorg", o1.getLong("id"))));
        assertEquals(set(has, other), ids("src_project", ExtFilterUtils.getMultiBaseDataFilterAllMatch("purorg",
                new HashSet<>(Arrays.asList(o1.getLong("id"), o2.getLong("id"))))));

        has.set("org", o1);
        has.set("managetype", "2");
        other.set("org", o2);
        other.set("managetype", "1");
        store(has);
        store(other);
        // After org and managetype are set on A and C, the single base data filter and the string
        // filter both admit the empty B alongside A.
        assertEquals(set(has, none), ids("src_project", ExtFilterUtils.getBaseDataFilter("org", o1.getLong("id"))));
        assertEquals(set(has, none), ids("src_project", ExtFilterUtils.getStringFilter("managetype", "2")));

        Date day = new Date(1_700_000_000_000L);
        DynamicObject bill = newObj("pds_experthelper", "datefrom", day);
        // With only datefrom set, the filter compares with >= against a moment no later than
        // datefrom and less than a day before it. With neither date set there is no filter.
        QFilter scope = ExtFilterUtils.getDateScopeFilter(bill, "datefrom", "dateto", "createtime");
        assertEquals(">=", scope.getCP());
        assertTrue(((Date) scope.getValue()).getTime() <= day.getTime() && day.getTime() - ((Date) scope.getValue()).getTime() < 86_400_000L);
        assertNull(ExtFilterUtils.getDateScopeFilter(newObj("pds_experthelper"), "datefrom", "dateto", "createtime"));
    }

    @Test
    void pluginAppliesOnlyToItsSourceTypesAndFlows() {
        DynamicObject type = save("pds_extdata", "number", "C010404");
        DynamicObject otherType = save("pds_extdata", "number", "C010405");
        DynamicObject flow = save("pds_flowconfig", "number", "F1");
        DynamicObject project = store(newObj("src_project", "sourcetype", type, "srctype", flow));
        ExtPluginContext context = new ExtPluginContext();
        context.setProjectObj(project);

        // The plug-in rows share number N and differ by scope: one is limited to the project's
        // source type, one to another type, and one has no scope. The last lists the project's
        // flow in srctype2, which excludes it.
        store(addRow(newObj("pds_extplugin", "number", "N", "pluginname", "a.ForType", "enable", "1"), "sourcetype", "fbasedataid", type));
        store(addRow(newObj("pds_extplugin", "number", "N", "pluginname", "a.ForOther", "enable", "1"), "sourcetype", "fbasedataid", otherType));
        save("pds_extplugin", "number", "N", "pluginname", "a.ForAll", "enable", "1");
        store(addRow(newObj("pds_extplugin", "number", "N", "pluginname", "a.NotFlow", "enable", "1"), "srctype2", "fbasedataid", flow));

        // Lookup is by plug-in class name and number. A null number still finds a.ForAll and an
        // unknown plug-in fails, but a context with no project applies every plug-in.
        assertTrue(ExtFilterUtils.isMatchSourceTypeAndSourceFlow(context, "a.ForType", "N"));
        assertFalse(ExtFilterUtils.isMatchSourceTypeAndSourceFlow(context, "a.ForOther", "N"));
        assertTrue(ExtFilterUtils.isMatchSourceTypeAndSourceFlow(context, "a.ForAll", null));
        assertFalse(ExtFilterUtils.isMatchSourceTypeAndSourceFlow(context, "a.NotFlow", "N"), "excluded flow");
        assertFalse(ExtFilterUtils.isMatchSourceTypeAndSourceFlow(context, "a.Unknown", "N"));
        assertTrue(ExtFilterUtils.isMatchSourceTypeAndSourceFlow(new ExtPluginContext(), "a.Unknown", "N"),
                "no source type or flow: applies");
    }
}
