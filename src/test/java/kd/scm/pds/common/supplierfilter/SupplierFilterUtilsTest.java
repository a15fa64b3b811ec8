/*
 * Checks how supplier schemes narrow the tool's draw. data saves a three-level org tree, a
 * project, one purchase row and three suppliers. scheme saves audited schemes with an optional
 * filter plug-in row and source types. draw opens pds_invitehelper, sets orglevel and runs
 * refresh, and the assertions read the drawn suppliers and the schemes that were used. Some tests
 * call a filter plug-in's QFilter or SupplierFilterUtils directly and check the matching rows with
 * rows.
 */
package kd.scm.pds.common.supplierfilter;

import static kd.scm.pds.common.supplierfilter.SupplierFilterUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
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
 * > 10 > 20; a project in org 10 with category g1; suppliers S1, S2 (org 10) and S3 (org 30).
 */
class SupplierFilterUtilsTest extends JobTest {

    /**
     * Fixed supplier ids, so that assertions and srm_supplier or source-list rows can refer to the
     * suppliers before they are saved.
     */
    static final long S1 = 501L;
    static final long S2 = 502L;
    static final long S3 = 503L;
    /**
     * Caches one entity object per entity number, so every scheme that names the same base data
     * shares one instance.
     */
    final Map<String, DynamicObject> entities = new HashMap<>();
    DynamicObject project;
    long g1;
    long g2;

    void data(DynamicObject sourceType) {
        // Each pair is {org, parent} in structure view "02": 100000 is the root under 0, 10 sits
        // under it, and 20 sits under 10.
        for (long[] o : new long[][] {{100000L, 0L}, {10L, 100000L}, {20L, 10L}}) {
            save("bos_org_structure", "view", "02", "org", o[0], "parent", o[1]);
        }
        g1 = id(save("bd_materialgroup", "number", "G1", "name", "Steel"));
        g2 = id(save("bd_materialgroup", "number", "G2", "name", "Wood"));
        // sourceType may be null. Only toolUsesTheSchemeOfTheProjectsSourceType passes a value.
        project = save("src_project", "billno", "P1", "org", 10L, "managetype", "1", "sourcetype", sourceType);
        save("src_project_base", "id", project.getPkValue(), "biztype", save("pds_extdata", "number", "3"));
        save("src_purlistf7", "project", project, "category", g1, "org", 10L, "billtype", "1", "isbizitem", "0");
        for (long[] s : new long[][] {{S1, 10L}, {S2, 10L}, {S3, 30L}}) {
            // id and masterid are both set to the fixed id.
            save("bd_supplier", "id", s[0], "masterid", s[0], "name", "S" + s[0], "org", s[1]);
        }
    }

    DynamicObject entity(String number) {
        return entities.computeIfAbsent(number, n -> entityObj(n));
    }

    /** An audited scheme on basedata with a condition, a filter plug-in and source types. */
    long scheme(String number, String basedata, int matchfield, String condition, Class<?> plugin,
            DynamicObject... sourceTypes) {
        // matchfield is stored as given. The plug-in row carries the class name and is enabled.
        // Each source type becomes a row of the sourcetype multi-base-data collection.
        DynamicObject s = newObj("src_supplierscheme", "number", number, "name", number, "status", "C", "enable", "1",
                "matchfield", matchfield, "basedata", entity(basedata), "maindata", entity("bd_supplier"),
                "filtercondition", condition);
        if (plugin != null) {
            DynamicObject row = s.getDynamicObjectCollection("entryentity").addNew();
            row.set("pluginname", plugin.getName());
            row.set("entryenable", true);
        }
        for (DynamicObject t : sourceTypes) {
            s.getDynamicObjectCollection("sourcetype").addNew().set("fbasedataid", t);
        }
        SaveServiceHelper.save(new DynamicObject[] {s});
        return id(s);
    }

    /**
     * For example, cond("org.id", 10) gives [{"field":"org.id","value":10}], a clause with no
     * compare key.
     */
    static String cond(String field, long value) {
        return "[{\"field\":\"" + field + "\",\"value\":" + value + "}]";
    }

    /** The tool opened for the project and drawn again with "refresh". */
    FormView draw(FormView parent, String orgLevel, Object... params) {
        // expertcount defaults to 5, and params can override it. orglevel is set before refresh so
        // that the draw uses it.
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pds_invitehelper");
        p.setCustomParam("project", project.getPkValue());
        p.setCustomParam("managetype", "1");
        p.setCustomParam("expertcount", 5);
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        FormView v = Forms.open(p, parent);
        v.getModel().setValue("orglevel", orgLevel);
        v.invokeOperation("refresh");
        return v;
    }

    static Set<Long> ids(FormView v, String entry, String field) {
        return v.getModel().getDataEntity().getDynamicObjectCollection(entry).stream().map(r -> r.getLong(field))
                .collect(Collectors.toSet());
    }

    static Set<Long> drawn(FormView v) {
        return ids(v, "entryentity", "supplier.id");
    }

    static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /**
     * Runs the filter as a query on id, so a plug-in's QFilter can be checked without opening the
     * form.
     */
    static Set<Long> rows(String entity, QFilter filter) {
        return QueryServiceHelper.query(entity, "id", filter.toArray()).stream().map(r -> r.getLong("id"))
                .collect(Collectors.toSet());
    }

    @Test
    void schemesOfEachBaseDataNarrowTheDraw() {
        // Scheme A keeps S1 and S2 by org. Scheme B's plug-in keeps only suppliers with an
        // approved g1 category row in an org within the chosen level, which leaves S2 at level
        // "2".
        data(null);
        long a = scheme("A", "bd_supplier", 1, cond("org.id", 10L), null);
        long b = scheme("B", "srm_supcategory", 1, null, PdsFilterByPurOrgAndCategory.class);
        // S2 supplies g1 in org 20 (below its own org 10); S1 only g2; S3's g1 is not approved
        Object[][] cats = {{20L, "1", g1, S2}, {10L, "1", g2, S1}, {10L, "0", g1, S3}};
        for (Object[] c : cats) {
            save("srm_supcategory", "org", c[0], "auditstatus", c[1], "category", c[2], "supplier",
                    save("srm_supplier", "supplier", c[3]));
        }
        FormView v = draw(null, "2");
        assertEquals(set(S2), drawn(v));
        assertEquals(set(a, b), ids(v, "scheme", "fbasedataid.id"));
        // Drawing through B caches its base data under the entity name and shows that base data's
        // condition panel.
        assertNotNull(v.getPageCache().get("srm_supcategory"));
        assertTrue(v.visible.get("condition_srm_supcategory"));
        // own org only: the category row in org 20 does not count
        assertTrue(drawn(draw(null, "1")).isEmpty());
    }

    @Test
    void allSupplierModeDrawsEachSchemesShare() {
        data(null);
        long a = scheme("A", "bd_supplier", 1, cond("org.id", 10L), null);
        long e = scheme("E", "bd_supplier", 1, cond("org.id", 30L), null);
        DynamicObject pick = newObj("src_supplierpick", "number", "PK", "invitetype", "1", "isallsupplier", "2",
                "sumvalue", new BigDecimal("100"));
        for (long s : new long[] {a, e}) {
            DynamicObject row = pick.getDynamicObjectCollection("entryentity").addNew();
            row.set("scheme", s);
            row.set("percent", new BigDecimal("50"));
        }
        SaveServiceHelper.save(new DynamicObject[] {pick});
        FormView v = draw(null, "1", "pickscheme", pick.getPkValue(), "expertcount", 3);
        // A's share is one of S1/S2, E's share of two finds S3 alone
        Set<Long> got = drawn(v);
        // The drawn set is passed as the message, so a failure shows which suppliers were picked.
        assertEquals(2, got.size(), got.toString());
        assertTrue(got.contains(S3));
        assertEquals(set(a, e), ids(v, "scheme", "fbasedataid.id"));
    }

    @Test
    void allSupplierModeWithoutAPickSchemeDrawsTheCount() {
        data(null);
        scheme("A", "bd_supplier", 1, cond("org.id", 10L), null);
        FormView v = draw(null, "1", "expertcount", 1);
        // Switching to all-supplier mode after opening, with no pick scheme, draws exactly the
        // expert count of 1.
        v.getModel().setValue("isallsupplier", "2");
        v.invokeOperation("refresh");
        assertEquals(1, drawn(v).size());
    }

    @Test
    void sourceListSchemeKeepsSuppliersWithNormalLists() {
        data(null);
        scheme("L", "pm_sourcelist", 1, null, PdsFilterBySourceList.class);
        // S1 has a g1 list with status "A", S2's list has status "B", and S3's "A" list covers g2
        // instead. Only S1 remains.
        for (Object[] r : new Object[][] {{S1, "A", g1}, {S2, "B", g1}, {S3, "A", g2}}) {
            DynamicObject list = newObj("pm_sourcelist", "org", 10L, "supplier", r[0]);
            DynamicObject row = list.getDynamicObjectCollection("entryentity").addNew();
            row.set("frozenstatus", r[1]);
            row.set("materialsort", r[2]);
            SaveServiceHelper.save(new DynamicObject[] {list});
        }
        assertEquals(set(S1), drawn(draw(null, "1")));
    }

    @Test
    void allOrAnyCategoryAndByMaterial() {
        // The tool object is only read for its isallcategory and isbypurlist flags, so it is never
        // saved.
        DynamicObject tool = newObj("pds_invitehelper");
        long sup1 = id(save("srm_supplier", "name", "R1"));
        long r1 = id(save("srm_supcategory", "org", 10L, "auditstatus", "1", "category", 1L, "supplier", sup1));
        long r2 = id(save("srm_supcategory", "org", 10L, "auditstatus", "1", "category", 2L, "supplier", sup1));
        DynamicObject m = save("bd_material", "name", "M", "group", save("bd_materialgroup", "id", 3L));
        long r3 = id(save("srm_supcategory", "org", 10L, "auditstatus", "1", "category", 1L, "supplier",
                save("srm_supplier", "name", "R2"), "material", m));
        List<Long> orgs = Arrays.asList(10L);
        List<Long> cats = Arrays.asList(1L, 2L);
        List<Long> none = Arrays.asList(0L);
        List<Long> materials = Arrays.asList(id(m));
        PdsFilterByPurOrgAndCategory f = new PdsFilterByPurOrgAndCategory();
        // Without isallcategory a row matches any listed category, so r3 of supplier R2 (category
        // 1 only) counts. With the flag set, R2 lacks category 2 and r3 drops out, while R1's rows
        // r1 and r2 remain.
        assertEquals(set(r1, r2, r3), rows("srm_supcategory", f.getSupplyQFilter(orgs, cats, none, tool)));
        tool.set("isallcategory", true);
        assertEquals(set(r1, r2), rows("srm_supcategory", f.getSupplyQFilter(orgs, cats, none, tool)));
        // a row found through its material counts with the material's category
        assertEquals(set(r3), rows("srm_supcategory", f.getSupplyQFilter(orgs, Arrays.asList(3L), materials, tool)));
        // With isbypurlist only the material-linked row r3 matches. A different org, 20, returns
        // nothing.
        tool.set("isbypurlist", true);
        assertEquals(set(r3), rows("srm_supcategory", f.getSupplyQFilter(orgs, cats, materials, tool)));
        assertTrue(rows("srm_supcategory", f.getSupplyQFilter(Arrays.asList(20L), cats, materials, tool)).isEmpty());
    }

    @Test
    void invitedSuppliersLeftOutWhenAddingToTheInvitation() {
        data(null);
        // PdsFilterByExclusiveSupplier is on the scheme, and S1 is already an opened-bid supplier
        // of the project.
        scheme("A", "bd_supplier", 1, cond("org.id", 10L), PdsFilterByExclusiveSupplier.class);
        save("src_bidopensupplier", "billid", project.getPkValue(), "supplier", S1);
        // Opened on its own, the tool still draws S1. Under a src_invitesupplier_chg parent, S1 is
        // left out and description records the exclusion.
        assertEquals(set(S1, S2), drawn(draw(null, "1")));
        FormView v = draw(Forms.open("src_invitesupplier_chg"), "1");
        assertEquals(set(S2), drawn(v));
        assertTrue(v.getModel().getDataEntity().getString("description").contains("排除已邀请"));
    }

    @Test
    void toolUsesTheSchemeOfTheProjectsSourceType() {
        // The project's source type is Bidding. ANY has no source type, INQ lists only Inquiry,
        // and BID lists both Bidding and Inquiry.
        DynamicObject bidding = save("pds_extdata", "number", "ST1", "name", "Bidding");
        DynamicObject inquiry = save("pds_extdata", "number", "ST2", "name", "Inquiry");
        data(bidding);
        scheme("ANY", "bd_supplier", 1, cond("org.id", 10L), null);
        scheme("INQ", "bd_supplier", 5, cond("org.id", 30L), null, inquiry);
        long bid = scheme("BID", "bd_supplier", 3, cond("id", S2), null, bidding, inquiry);
        FormView v = draw(null, "1");
        // Only BID, the scheme tagged with the project's source type, is used, and its id
        // condition draws S2 alone.
        assertEquals(set(bid), ids(v, "scheme", "fbasedataid.id"));
        assertEquals(set(S2), drawn(v));
    }

    @Test
    void schemeF7AndInviteType() {
        DynamicObject enabled = save("src_supplierscheme", "number", "S1", "enable", "1");
        save("src_supplierscheme", "number", "S2", "enable", "0");
        // The SUPSCHEME ext filter limits the scheme F7 to schemes with enable "1".
        save("pds_extfilter", "number", "SUPSCHEME", "status", "C", "enable", "1", "basedata",
                entityObj("src_supplierscheme"), "filtercondition",
                "[{\"field\":\"enable\",\"value\":\"1\"}]");
        FormView v = Forms.open("src_invitesupplier_chg");
        DynamicObject bill = v.getModel().getDataEntity();
        BeforeF7SelectEvent evt = v.f7("projectf7", -1);
        setSupplierF7Filter(evt, bill, "SUPSCHEME", null);
        ListShowParameter list = (ListShowParameter) evt.getFormShowParameter();
        assertEquals(set(id(enabled)), rows("src_supplierscheme", list.getListFilterParameter().getFilter()));
        assertEquals("createtime desc,number", list.getListFilterParameter().getOrderBy());
        // no scheme: the list stays open unless a scheme must be chosen
        BeforeF7SelectEvent noneEvt = v.f7("projectf7", -1);
        setSupplierF7Filter(noneEvt, bill, "NONE", null);
        // With no ext filter found for "NONE", the list gets no filter. Once ismustinput is set,
        // the filter matches no scheme.
        assertNull(((ListShowParameter) noneEvt.getFormShowParameter()).getListFilterParameter().getFilter());
        Map<String, Object> must = new HashMap<>();
        must.put("ismustinput", true);
        setSupplierF7Filter(noneEvt, bill, "NONE", must);
        assertTrue(rows("src_supplierscheme",
                ((ListShowParameter) noneEvt.getFormShowParameter()).getListFilterParameter().getFilter()).isEmpty());

        // With no app parameter row, the invite supplier type is null. Saving the row with
        // paramvalue "5" makes it srm_supplier.
        assertNull(inviteSupplierType());
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", "invitetype", "paramvalue", "5");
        assertEquals("srm_supplier", inviteSupplierType());
    }

    @Test
    void expertSchemeTakesTheProjectTwoPagesUp() {
        FormView projectView = Forms.open("src_project");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("src_itemsupplier");
        FormView comp = Forms.open(p, projectView);
        FormShowParameter t = new FormShowParameter();
        t.setFormId("pds_experthelper");
        ExpertSchemeContext ctx = new ExpertSchemeContext();
        ctx.setView(Forms.open(t, comp));
        setProjectObj(ctx);
        assertEquals(projectView.getModel().getDataEntity(), ctx.getProjectObj());
        ctx.setView(comp);
        ctx.setProjectObj(null);
        setProjectObj(ctx);
        assertNull(ctx.getProjectObj());
    }
}
