package kd.scm.pds.common.supplierfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.expertfilter.schemefilter.ExpertSchemeContext;
import kd.scm.pds.common.supplierfilter.category.PdsFilterByPurOrgAndCategory;
import kd.scm.pds.common.supplierfilter.category.PdsFilterBySourceList;
import kd.scm.pds.common.supplierfilter.formalsupplier.PdsFilterByExclusiveSupplier;
import standin.form.FormView;
import standin.form.Forms;

/**
 * The supplier-pick tool (pds_invitehelper) draws suppliers through the schemes: purchasing view 100000
 * > 10 > 20; project 1 in org 10 with category g1; suppliers s1, s2 (org 10) and s3 (org 30).
 */
class SupplierFilterUtilsTest extends JobTest {

    static final long S1 = 501L;
    static final long S2 = 502L;
    static final long S3 = 503L;
    final Map<String, DynamicObject> entities = new HashMap<>();
    DynamicObject project;
    long g1;
    long g2;

    void data(DynamicObject sourceType) {
        save("bos_org_structure", "view", "02", "org", 100000L, "parent", 0L);
        save("bos_org_structure", "view", "02", "org", 10L, "parent", 100000L);
        save("bos_org_structure", "view", "02", "org", 20L, "parent", 10L);
        save("bos_org", "id", 10L, "number", "O10", "name", "Org 10");
        g1 = id(save("bd_materialgroup", "number", "G1", "name", "Steel", "level", 1));
        g2 = id(save("bd_materialgroup", "number", "G2", "name", "Wood", "level", 1));
        project = save("src_project", "billno", "P1", "org", 10L, "managetype", "1", "sourcetype", sourceType);
        save("src_project_base", "id", project.getPkValue(), "biztype", save("pds_extdata", "number", "3"));
        save("src_purlistf7", "project", project, "category", g1, "org", 10L, "billtype", "1", "isbizitem", "0");
        save("bd_supplier", "id", S1, "masterid", S1, "name", "S1", "org", 10L);
        save("bd_supplier", "id", S2, "masterid", S2, "name", "S2", "org", 10L);
        save("bd_supplier", "id", S3, "masterid", S3, "name", "S3", "org", 30L);
    }

    DynamicObject entity(String number) {
        return entities.computeIfAbsent(number, n -> save("bos_entityobject", "number", n, "name", n));
    }

    /** An audited scheme on basedata with a condition, a filter plug-in and source types. */
    long scheme(String number, String basedata, int matchfield, String condition, String plugin,
            DynamicObject... sourceTypes) {
        DynamicObject s = newObj("src_supplierscheme", "number", number, "name", number, "status", "C", "enable", "1",
                "matchfield", matchfield, "basedata", entity(basedata), "maindata", entity("bd_supplier"),
                "filtercondition", condition);
        if (plugin != null) {
            DynamicObject row = s.getDynamicObjectCollection("entryentity").addNew();
            row.set("pluginname", plugin);
            row.set("entryenable", true);
        }
        for (DynamicObject t : sourceTypes) {
            s.getDynamicObjectCollection("sourcetype").addNew().set("fbasedataid", t);
        }
        SaveServiceHelper.save(new DynamicObject[] {s});
        return id(s);
    }

    static String org(long org) {
        return "[{\"field\":\"org.id\",\"value\":" + org + "}]";
    }

    FormView tool(FormView parent, Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pds_invitehelper");
        p.setCustomParam("project", project.getPkValue());
        p.setCustomParam("managetype", "1");
        p.setCustomParam("expertcount", 5);
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return Forms.open(p, parent);
    }

    static Set<Long> drawn(FormView v) {
        return v.getModel().getDataEntity().getDynamicObjectCollection("entryentity").stream()
                .map(r -> r.getLong("supplier.id")).collect(Collectors.toSet());
    }

    static Set<Long> schemes(FormView v) {
        return v.getModel().getDataEntity().getDynamicObjectCollection("scheme").stream()
                .map(r -> r.getLong("fbasedataid.id")).collect(Collectors.toSet());
    }

    static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    DynamicObject srmSupplier(long supplier) {
        return save("srm_supplier", "name", "R" + supplier, "supplier", supplier);
    }

    @Test
    void j18_j20_schemesOfEachBaseDataNarrowTheDraw() {
        data(null);
        long a = scheme("A", "bd_supplier", 1, org(10), null);
        long b = scheme("B", "srm_supcategory", 1, null, PdsFilterByPurOrgAndCategory.class.getName());
        // s2 supplies g1 in org 20 (below its own org 10); s1 only g2; s3's g1 is not approved
        save("srm_supcategory", "org", 20L, "auditstatus", "1", "category", g1, "supplier", srmSupplier(S2));
        save("srm_supcategory", "org", 10L, "auditstatus", "1", "category", g2, "supplier", srmSupplier(S1));
        save("srm_supcategory", "org", 10L, "auditstatus", "0", "category", g1, "supplier", srmSupplier(S3));
        FormView v = tool(null);
        v.getModel().setValue("orglevel", "2");
        v.invokeOperation("refresh");
        assertEquals(set(S2), drawn(v));
        assertEquals(set(a, b), schemes(v));
        assertNotNull(v.getPageCache().get("srm_supcategory"));
        assertTrue(v.visible.get("condition_srm_supcategory"));
        // own org only: the category row in org 20 does not count
        v.getModel().setValue("orglevel", "1");
        v.invokeOperation("refresh");
        assertTrue(drawn(v).isEmpty());
    }

    @Test
    void j18_allSupplierModeDrawsEachSchemesShare() {
        data(null);
        long a = scheme("A", "bd_supplier", 1, org(10), null);
        long e = scheme("E", "bd_supplier", 1, org(30), null);
        DynamicObject pick = newObj("src_supplierpick", "number", "PK", "invitetype", "1", "isallsupplier", "2",
                "sumvalue", new BigDecimal("100"));
        for (long s : new long[] {a, e}) {
            DynamicObject row = pick.getDynamicObjectCollection("entryentity").addNew();
            row.set("scheme", s);
            row.set("percent", new BigDecimal("50"));
        }
        SaveServiceHelper.save(new DynamicObject[] {pick});
        FormView v = tool(null, "pickscheme", pick.getPkValue(), "expertcount", 3);
        v.invokeOperation("refresh");
        // A's share is one of s1/s2, E's share of two finds s3 alone
        Set<Long> got = drawn(v);
        assertEquals(2, got.size(), got.toString());
        assertTrue(got.contains(S3));
        assertEquals(set(a, e), schemes(v));
    }

    @Test
    void j20_sourceListSchemeKeepsSuppliersWithNormalLists() {
        data(null);
        scheme("L", "pm_sourcelist", 1, null, PdsFilterBySourceList.class.getName());
        for (Object[] r : new Object[][] {{S1, "A", g1}, {S2, "B", g1}, {S3, "A", g2}}) {
            DynamicObject list = newObj("pm_sourcelist", "org", 10L, "supplier", r[0]);
            DynamicObject row = list.getDynamicObjectCollection("entryentity").addNew();
            row.set("frozenstatus", r[1]);
            row.set("materialsort", r[2]);
            SaveServiceHelper.save(new DynamicObject[] {list});
        }
        FormView v = tool(null);
        v.invokeOperation("refresh");
        assertEquals(set(S1), drawn(v));
    }

    @Test
    void j20_allOrAnyCategoryAndByMaterial() {
        DynamicObject tool = newObj("pds_invitehelper");
        long sup1 = id(save("srm_supplier", "name", "R1"));
        long sup2 = id(save("srm_supplier", "name", "R2"));
        long r1 = id(save("srm_supcategory", "org", 10L, "auditstatus", "1", "category", 1L, "supplier", sup1));
        long r2 = id(save("srm_supcategory", "org", 10L, "auditstatus", "1", "category", 2L, "supplier", sup1));
        long r3 = id(save("srm_supcategory", "org", 10L, "auditstatus", "1", "category", 1L, "supplier", sup2,
                "material", save("bd_material", "name", "M", "group", save("bd_materialgroup", "id", 3L))));
        List<Long> orgs = Arrays.asList(10L);
        List<Long> cats = Arrays.asList(1L, 2L);
        PdsFilterByPurOrgAndCategory f = new PdsFilterByPurOrgAndCategory();
        assertEquals(set(r1, r2, r3), rows("srm_supcategory", f.getSupplyQFilter(orgs, cats, Arrays.asList(0L), tool)));
        tool.set("isallcategory", true);
        assertEquals(set(r1, r2), rows("srm_supcategory", f.getSupplyQFilter(orgs, cats, Arrays.asList(0L), tool)));
        long material = QueryServiceHelper.queryOne("srm_supcategory", "material.id", new QFilter("id", "=", r3).toArray())
                .getLong("material.id");
        // a row found through its material counts with the material's category
        assertEquals(set(r3), rows("srm_supcategory", f.getSupplyQFilter(orgs, Arrays.asList(3L), Arrays.asList(material), tool)));
        tool.set("isbypurlist", true);
        assertEquals(set(r3), rows("srm_supcategory", f.getSupplyQFilter(orgs, cats, Arrays.asList(material), tool)));
        assertTrue(rows("srm_supcategory", f.getSupplyQFilter(Arrays.asList(20L), cats, Arrays.asList(material), tool))
                .isEmpty());
    }

    static Set<Long> rows(String entity, QFilter filter) {
        return QueryServiceHelper.query(entity, "id", filter.toArray()).stream().map(r -> r.getLong("id"))
                .collect(Collectors.toSet());
    }

    @Test
    void j21_invitedSuppliersLeftOutWhenAddingToTheInvitation() {
        data(null);
        scheme("A", "bd_supplier", 1, org(10), PdsFilterByExclusiveSupplier.class.getName());
        save("src_bidopensupplier", "billid", project.getPkValue(), "supplier", S1);
        FormView plain = tool(null);
        plain.invokeOperation("refresh");
        assertEquals(set(S1, S2), drawn(plain));
        FormView change = Forms.open("src_invitesupplier_chg");
        FormView v = tool(change);
        v.invokeOperation("refresh");
        assertEquals(set(S2), drawn(v));
        assertTrue(v.getModel().getDataEntity().getString("description").contains("排除已邀请"),
                v.getModel().getDataEntity().getString("description"));
    }

    @Test
    void j22_toolUsesTheSchemeOfTheProjectsSourceType() {
        DynamicObject bidding = save("pds_extdata", "number", "ST1", "name", "Bidding");
        DynamicObject inquiry = save("pds_extdata", "number", "ST2", "name", "Inquiry");
        data(bidding);
        scheme("ANY", "bd_supplier", 1, org(10), null);
        scheme("INQ", "bd_supplier", 5, org(30), null, inquiry);
        long bid = scheme("BID", "bd_supplier", 3, "[{\"field\":\"id\",\"value\":" + S2 + "}]", null, bidding, inquiry);
        FormView v = tool(null);
        v.invokeOperation("refresh");
        assertEquals(set(bid), schemes(v));
        assertEquals(set(S2), drawn(v));
    }

    @Test
    void j19_schemeF7ListsTheSchemesOfTheExtFilter() {
        DynamicObject enabled = save("src_supplierscheme", "number", "S1", "enable", "1");
        save("src_supplierscheme", "number", "S2", "enable", "0");
        save("pds_extfilter", "number", "SUPSCHEME", "status", "C", "enable", "1", "basedata",
                save("bos_entityobject", "number", "src_supplierscheme"), "filtercondition",
                "[{\"field\":\"enable\",\"value\":\"1\"}]");
        FormView v = Forms.open("src_invitesupplier_chg");
        BeforeF7SelectEvent evt = v.f7("projectf7", -1);
        SupplierFilterUtils.setSupplierF7Filter(evt, v.getModel().getDataEntity(), "SUPSCHEME", null);
        ListShowParameter list = (ListShowParameter) evt.getFormShowParameter();
        assertEquals(set(id(enabled)), rows("src_supplierscheme", list.getListFilterParameter().getFilter()));
        assertEquals("createtime desc,number", list.getListFilterParameter().getOrderBy());
        // no scheme: the list stays open unless a scheme must be chosen
        BeforeF7SelectEvent none = v.f7("projectf7", -1);
        SupplierFilterUtils.setSupplierF7Filter(none, v.getModel().getDataEntity(), "NONE", null);
        assertNull(((ListShowParameter) none.getFormShowParameter()).getListFilterParameter().getFilter());
        Map<String, Object> must = new HashMap<>();
        must.put("ismustinput", true);
        SupplierFilterUtils.setSupplierF7Filter(none, v.getModel().getDataEntity(), "NONE", must);
        assertTrue(rows("src_supplierscheme",
                ((ListShowParameter) none.getFormShowParameter()).getListFilterParameter().getFilter()).isEmpty());
    }

    @Test
    void j19_inviteTypeParameterAndExpertSchemeProject() {
        assertNull(SupplierFilterUtils.inviteSupplierType());
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", "invitetype", "paramvalue", "5");
        assertEquals("srm_supplier", SupplierFilterUtils.inviteSupplierType());
        FormView projectView = Forms.open("src_project");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("src_itemsupplier");
        FormView comp = Forms.open(p, projectView);
        FormShowParameter t = new FormShowParameter();
        t.setFormId("pds_experthelper");
        ExpertSchemeContext ctx = new ExpertSchemeContext();
        ctx.setView(Forms.open(t, comp));
        SupplierFilterUtils.setProjectObj(ctx);
        assertEquals(projectView.getModel().getDataEntity(), ctx.getProjectObj());
        ctx.setView(comp);
        ctx.setProjectObj(null);
        SupplierFilterUtils.setProjectObj(ctx);
        assertNull(ctx.getProjectObj());
    }
}
