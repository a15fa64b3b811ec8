/*
 * Exercises the PdsCommonUtils helpers that act on open form views. Each test seeds stored records
 * with the inherited save, newObj and entityObj helpers, and opens views through Forms, often as
 * children of a parent view, so that parent-walking helpers have a real chain to follow. It then
 * calls the utility and asserts on what the view recorded (invoked operations, visible and enabled
 * maps, messages, combo items, page cache) or on its data model. Tests share no state with one
 * another. Inside a test the order matters: some records are saved between two calls so that one
 * run sees the data missing and the next sees it present.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.defaulthandle.DefaultCfgFilterBySourceFlow;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.selecttool.PdsInitModel;
import standin.form.FormView;
import standin.form.Forms;

/** PdsCommonUtils on open forms. */
class PdsCommonUtilsFormTest extends JobTest {

    /**
     * Opens formId as a child of parent, building the view chain that refreshParentView,
     * getProjectObj and the component lookups walk upward.
     */
    static FormView open(String formId, FormView parent) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return Forms.open(p, parent);
    }

    /**
     * Keeps the combo items in their filled order, so an assertion can check order as well as
     * content.
     */
    static List<String> values(ComboEdit combo) {
        return combo.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    @Test
    void refreshParentViewRefreshesSourcePagesAboveAComponent() {
        // Registers src_bidcomp as an enabled component before any view opens. The component and
        // source-page checks below are run against this record.
        save("pds_compreg", "bizobject", entityObj("src_bidcomp"), "enable", "1");
        FormView project = Forms.open("src_project");
        FormView comp = open("src_bidcomp", project);
        // The refresh starts from a reason form two levels under the project. Only the project
        // view may record "refresh"; the component in between must record nothing.
        PdsCommonUtils.refreshParentView(open("pds_reason", comp));
        assertEquals(Collections.singletonList("refresh"), project.invokedOperations);
        assertTrue(comp.invokedOperations.isEmpty());
        assertTrue(PdsCommonUtils.isSourceEntityView(comp));
        // A project card opened with no parent is not treated as a source entity view, unlike the
        // registered component above.
        assertFalse(PdsCommonUtils.isSourceEntityView(Forms.open("src_projectcard")));
    }

    @Test
    void defaultOrgIsTheCurrentPurchaseOrgOnlyWithPermission() {
        save("bos_org", "id", 1L, "name", "Purchasing 1");
        save("bos_org", "id", 2L, "name", "Purchasing 2");
        // Both orgs sit in structure view "02", with org 2 placed under org 1, so the filters
        // below can show that a child org is not included by inheritance.
        save("bos_org_structure", "view", "02", "org", 1L, "parent", 0L);
        save("bos_org_structure", "view", "02", "org", 2L, "parent", 1L);
        FormView v = Forms.open("src_project");
        PdsCommonUtils.setDefaultOrg(v.getModel(), "src_project");
        // No perm_userorg row exists yet, so the first call must leave org unset rather than
        // choosing an org on its own.
        assertNull(v.getModel().getValue("org"));
        // Grants user 1 org 1 for src_project. Rerunning the same call on the same model then
        // fills org 1.
        save("perm_userorg", "user", 1L, "org", 1L, "entitynum", "src_project");
        PdsCommonUtils.setDefaultOrg(v.getModel(), "src_project");
        assertEquals(1L, v.getModel().getDataEntity().getLong("org.id"));
        assertEquals(1L, PdsCommonUtils.getPurchaseOrg());

        QFilter orgFilter = PdsCommonUtils.setOrgFilter("id", "src_project");
        // The org filter matches only org 1, not its child org 2, because org 2 was never granted.
        assertEquals(Collections.singletonList(1L), QueryServiceHelper.query("bos_org", "id", orgFilter.toArray())
                .stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        save("src_project", "billno", "P1", "org", 1L);
        save("src_project", "billno", "P2", "org", 2L);
        // P1 belongs to the granted org and P2 does not. queryOne and the row count of 1 together
        // show the list filter lets exactly P1 through.
        QFilter listFilter = PdsCommonUtils.setListPermissionFilter("src_project", "src");
        assertEquals("P1", QueryServiceHelper.queryOne("src_project", "billno", listFilter.toArray()).getString("billno"));
        assertEquals(1, QueryServiceHelper.query("src_project", "id", listFilter.toArray()).size());
    }

    @Test
    void fieldAndOperationCombosAreFilledFromMetadata() {
        FormView mapper = Forms.open("pds_fieldmapper");
        PdsCommonUtils.setCombListValue(mapper, "pds_compreg", "sourcefield");
        List<String> fields = values(mapper.getControl("sourcefield"));
        // Base data fields contribute both their own key and dotted sub-properties, which is why
        // biznode.number appears next to biznode.
        assertTrue(fields.containsAll(Arrays.asList("name", "biznode", "biznode.number")), fields.toString());

        // The "type" map is keyed by property name. The repeated call must give an equal map, and
        // the cache entry named "<entity>_<kind>" must hold the serialized control types.
        Map<String, String> types = PdsCommonUtils.getProMapFromPageCache(mapper, "pds_compreg", "type", null);
        assertEquals("BasedataEdit", types.get("biznode"));
        assertEquals(types, PdsCommonUtils.getProMapFromPageCache(mapper, "pds_compreg", "type", null));
        assertTrue(mapper.getPageCache().get("pds_compreg_type").contains("BasedataEdit"));
        // The "base" kind maps a base data property to the entity it refers to.
        assertEquals("pds_biznode", PdsCommonUtils.getProMapFromPageCache(mapper, "pds_compreg", "base", null).get("biznode"));

        FormView cfg = Forms.open("pds_validatorconfig");
        // A value is set before the combo is refilled, so the later empty refill can show that the
        // stale value gets cleared.
        cfg.getModel().setValue("operation", "audit");
        PdsCommonUtils.setOperateListValue(cfg, entityObj("pds_fieldmapper"), "operation");
        // pds_fieldmapper's operations must come out in this exact order: save, submit, audit.
        assertEquals(Arrays.asList("save", "submit", "audit"), values(cfg.getControl("operation")));
        PdsCommonUtils.setOperateListValue(cfg, entityObj("pds_reason"), "operation");
        assertTrue(values(cfg.getControl("operation")).isEmpty());
        // When the entity has no operations, the combo empties and the field becomes an empty
        // string, not null.
        assertEquals("", cfg.getModel().getValue("operation"));
    }

    @Test
    void selectedListRowsAndShowParametersAreRead() {
        Object p1 = save("src_project", "billno", "P1").getPkValue();
        Object p2 = save("src_project", "billno", "P2").getPkValue();
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId("bos_list");
        lp.setBillFormId("src_project");
        lp.setCustomParam("sourcetype", "C022001");
        // A list over src_project that carries one custom parameter. Both custom-param readers
        // below should return it.
        FormView list = Forms.open(lp);
        ((BillList) list.getControl("billlistap")).select(p2, p1);
        // Rows are selected as p2 and then p1, and the "billid" entry must keep that selection
        // order.
        assertEquals(Arrays.asList(p2, p1), PdsCommonUtils.getSelectPrimaryKeysMap(list).get("billid"));
        assertEquals("C022001", PdsCommonUtils.getCustomParams(list));
        assertEquals("C022001", PdsCommonUtils.getCustomParamValue(list, "sourcetype"));
        // A key that was never passed as a custom parameter yields null.
        assertNull(PdsCommonUtils.getCustomParamsByMenu(list, "appid"));
    }

    @Test
    void pageCacheAndMultiValuesKeepTheirFormats() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pds_fieldmapper");
        // The custom parameter is a JSON array string. The multi-value helper must turn it into
        // the first entity number.
        p.setCustomParam("sourcebill", "[\"src_project\"]");
        FormView v = Forms.open(p);
        PdsCommonUtils.setMultiListValue(v, "sourcebill");
        PdsCommonUtils.setMultiListValue(v, "targetbill");
        assertEquals("src_project", v.getModel().getDataEntity().get("sourcebill_id"));
        // targetbill has no matching custom parameter, so the helper hides that field.
        assertEquals(Boolean.FALSE, v.visible.get("targetbill"));

        IPageCache cache = v.getPageCache();
        PdsCommonUtils.setPageCache(cache, "ids", (Object) 5L);
        // Two single values written under one key build up into a set {5, 7}; the second write
        // does not replace the first.
        PdsCommonUtils.setPageCache(cache, "ids", (Object) 7L);
        assertEquals(new HashSet<>(Arrays.asList(5L, 7L)), PdsCommonUtils.getPageCache(cache, "ids"));
        // Writing an empty set must read back as empty, so an empty collection clears the key.
        PdsCommonUtils.setPageCache(cache, "ids", Collections.<Long>emptySet());
        assertTrue(PdsCommonUtils.getPageCache(cache, "ids").isEmpty());
        // Key layout: page id, then each part, then "pageid", all joined by underscores.
        assertEquals(v.getPageId() + "_a_b_pageid", PdsCommonUtils.getPageIdKey(v, "a", "b"));

        // Empty segments between commas are dropped: ",1,,2," gives {"1", "2"}.
        v.getModel().setValue("name", ",1,,2,");
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), PdsCommonUtils.getMulComboFieldValue(v.getModel(), "name"));
        // An unset field gives null, not an empty set. This overload reads from a bare
        // DynamicObject.
        assertNull(PdsCommonUtils.getMulComboFieldValue(newObj("pds_fieldmapper"), "remark"));
    }

    @Test
    void projectIsFoundFromComponentAndNonProjectBillViews() {
        DynamicObject project = save("src_project", "billno", "P-8");
        long projectId = project.getLong("id");
        BillShowParameter bp = new BillShowParameter();
        bp.setFormId("src_project");
        // The project is opened as a bill with its pk, so the component view under it has a loaded
        // project to find.
        bp.setPkId(projectId);
        FormView comp = open("src_bidcomp", Forms.open(bp));
        // The reason form is two levels below the project, so getProjectObj must climb past the
        // component.
        assertEquals(projectId, PdsCommonUtils.getProjectObj(open("pds_reason", comp)).getLong("id"));
        assertEquals(projectId, PdsCommonUtils.getProjectIdByCompView(comp));

        FormView tender = Forms.open("tnd_tenderbill");
        // A tender bill exposes its project through its "project" field, and the tnd component
        // reads the id from there.
        tender.getModel().getDataEntity().set("project", project);
        assertEquals(projectId, PdsCommonUtils.getProjectIdByCompView(open("tnd_bidcomp", tender)));
        // A component placed under an unrelated designer form finds no project and returns null.
        assertNull(PdsCommonUtils.getProjectObjByCompView(open("src_bidcomp", Forms.open("ide_formdesigner"))));
        assertEquals(projectId, PdsCommonUtils.getProjectIdByProjectNo("P-8"));
        // A blank bill number returns 0, not null.
        assertEquals(0L, PdsCommonUtils.getProjectIdByProjectNo(" "));

        ExtPluginContext ctx = new ExtPluginContext();
        assertEquals(projectId, PdsCommonUtils.getBillObjFromContext(ctx, projectId, "src_project").getLong("id"));
        // The second call passes an unknown id, 99, on the same context and still expects the
        // project. The test therefore requires the bill held in ctx from the first call to be
        // returned.
        assertEquals(projectId, PdsCommonUtils.getBillObjFromContext(ctx, 99L, "src_project").getLong("id"));
    }

    @Test
    void priceColumnsAndFieldStateFollowTaxTypeAndParameters() {
        FormView quote = Forms.open("tnd_quotebill");
        // With these tax-type arguments, the tax-inclusive columns are shown and editable, and the
        // tax-exclusive ones are hidden or locked.
        PdsCommonUtils.setPriceProByTaxType("1", "2", quote, false, true);
        assertEquals(Boolean.TRUE, quote.visible.get("maxtaxamount"));
        assertEquals(Boolean.FALSE, quote.visible.get("maxprice"));
        assertEquals(Boolean.TRUE, quote.enabled.get("taxamount"));
        assertEquals(Boolean.FALSE, quote.enabled.get("price"));
        // With these inputs, the must-input field reported is taxprice.
        assertEquals("taxprice", PdsCommonUtils.getMustInputPriceOrAmountField("1", "1", "", "").get("fieldid"));

        PdsCommonUtils.isEnableOthRatio(quote, "othratio");
        // No app parameter is stored yet, so othratio stays hidden.
        assertEquals(Boolean.FALSE, quote.visible.get("othratio"));
        // After the isratio_oth parameter is stored, the same call shows the field. getConnectErp
        // returns the stored connecterp value unchanged.
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", "isratio_oth", "paramvalue", Boolean.TRUE);
        save("srm_appparam", "appid", "eae607fb000143ac", "paramkey", "connecterp", "paramvalue", "1");
        PdsCommonUtils.isEnableOthRatio(quote, "othratio");
        assertEquals(Boolean.TRUE, quote.visible.get("othratio"));
        assertEquals("1", PdsCommonUtils.getConnectErp());

        FormView mapper = Forms.open("pds_fieldmapper");
        PdsCommonUtils.setFieldMastInput(mapper, "number", true);
        assertTrue(((TextEdit) mapper.getControl("number")).isMustInput());
        // Replaces the header of the sourcefield column in the entry grid with "From".
        PdsCommonUtils.setEntryGridTitle(mapper, "entryentity", "sourcefield", "From");
        assertEquals("From", ((EntryGrid) mapper.getControl("entryentity")).getColumnProperties("sourcefield")
                .get("header").toString());
    }

    @Test
    void unitPrecisionRoundsByTheUnitsRule() {
        IDataModel model = Forms.open("tnd_quotebill").getModel();
        // Every run starts from 1.235, and the unit's precision and precisionaccount decide how it
        // is cut.
        BigDecimal price = new BigDecimal("1.235");
        // Precision 2 with account "2" gives 1.23: the third decimal is dropped.
        PdsCommonUtils.setScaleByUnit(model, newObj("bd_measureunits", "precision", 2, "precisionaccount", "2"), price, "price", 0);
        assertEquals(new BigDecimal("1.23"), model.getValue("price"));
        // Precision 1 with account "3" gives 1.3: 1.235 is raised to the next tenth.
        PdsCommonUtils.setScaleByUnit(model, newObj("bd_measureunits", "precision", 1, "precisionaccount", "3"), price, "price", 0);
        assertEquals(new BigDecimal("1.3"), model.getValue("price"));
        // Precision 2 with account "1" gives 1.24: the 5 rounds half up.
        PdsCommonUtils.setScaleByUnit(model, newObj("bd_measureunits", "precision", 2, "precisionaccount", "1"), price, "price", 0);
        assertEquals(new BigDecimal("1.24"), model.getValue("price"));
        // A zero value leaves the earlier 1.24 in place, so a zero price does not overwrite the
        // field.
        PdsCommonUtils.setScaleByUnit(model, newObj("bd_measureunits", "precision", 0, "precisionaccount", "1"), BigDecimal.ZERO, "price", 0);
        assertEquals(new BigDecimal("1.24"), model.getValue("price"));
    }

    @Test
    void extPluginClassesAreCheckedBeforeSave() {
        FormView plugin = Forms.open("pds_extplugin");
        plugin.getModel().setValue("pluginname", PdsInitModel.class.getName());
        // A class that can be loaded and instantiated passes the check.
        assertTrue(PdsCommonUtils.verifyExtPlugin(plugin));
        plugin.getModel().setValue("pluginname", "kd.scm.pds.common.selecttool.NoSuchPlugin");
        assertFalse(PdsCommonUtils.verifyExtPlugin(plugin));
        // A missing class fails the check and shows a "message" with the expected
        // instantiation-failure text.
        assertTrue(plugin.lastMessage("message").text.contains("无法实例化"));

        FormView filter = Forms.open("pds_extfilter");
        DynamicObjectCollection rows = filter.getModel().getEntryEntity("entryentity");
        rows.addNew().set("pluginname", DefaultCfgFilterBySourceFlow.class.getName());
        // A blank plugin name is skipped, so the entry still passes while only the valid class and
        // the blank row are present.
        rows.addNew().set("pluginname", " ");
        assertTrue(PdsCommonUtils.verifyEntryExtPlugin(filter));
        rows.addNew().set("pluginname", "x.Missing");
        assertFalse(PdsCommonUtils.verifyEntryExtPlugin(filter));
        String text = filter.lastMessage("message").text;
        // The failure message lists each bad class with a trailing ";" and leaves the valid class
        // out.
        assertTrue(text.contains("x.Missing;") && !text.contains("DefaultCfg"), text);
    }

    @Test
    void entryRowsAreCreatedFromSourceRows() {
        DynamicObject purlist1 = save("src_purlist", "number", "L1");
        DynamicObject purlist2 = save("src_purlist", "number", "L2");
        DynamicObject supplier = save("bd_supplier", "number", "S1", "name", "Supplier 1");
        DynamicObject row1 = save("src_purlistf7", "purlist", purlist1, "supplier", supplier, "amount", new BigDecimal("10"));
        save("src_purlistf7", "purlist", purlist2, "supplier", supplier, "amount", new BigDecimal("20"));
        // This L2 row has no supplier, so the supplier filter passed below excludes it.
        save("src_purlistf7", "purlist", purlist2, "amount", new BigDecimal("30"), "parentid", "other");

        FormView bill = Forms.open("src_negotiatebill");
        // A row already in the entry before the call. It refers to L2 and carries amount 1 and
        // srcentryid 0.
        DynamicObject old = bill.getModel().getEntryEntity("entryentity").addNew();
        old.set("purlist", purlist2);
        old.set("supplier", supplier);
        old.set("amount", BigDecimal.ONE);
        old.set("srcentryid", 0L);
        // Only "amount" is given in the field set. The expected result is two rows: first the one
        // built from row1, then a row whose supplier name can be read and whose amount is zero.
        PdsCommonUtils.createEntryEntity(bill, "src_purlistf7", new QFilter("supplier", "=", supplier.getPkValue()),
                Collections.singleton("amount"), "entryentity");
        DynamicObjectCollection rows = bill.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals("L1", rows.get(0).getString("purlist.number"));
        // srcentryid points each new row back to the src_purlistf7 record it was built from.
        assertEquals(row1.getLong("id"), rows.get(0).getLong("srcentryid"));
        assertEquals("Supplier 1", rows.get(1).getString("supplier.name"));
        assertEquals(BigDecimal.ZERO, rows.get(1).getBigDecimal("amount"));
    }

    @Test
    void changedRowAndSelectedEntryRowAreRead() {
        FormView v = Forms.open("pds_fieldmapper");
        IDataModel model = v.getModel();
        model.createNewEntryRow("entryentity");
        model.createNewEntryRow("entryentity");
        model.setValue("sourcefield", "billno", 0);
        model.setValue("sourcefield", "name", 1);
        // With no grid selection yet, the selected row falls back to row 0.
        assertEquals("billno", PdsCommonUtils.getEntryEntitySelectRow(v, "entryentity").getString("sourcefield"));
        ((EntryGrid) v.getControl("entryentity")).selectRows(1, true);
        // After row 1 is selected, both the index and the row reader must follow it.
        assertEquals(1, PdsCommonUtils.getEntryEntitySelectIndex(v, "entryentity"));
        DynamicObject row = PdsCommonUtils.getEntryEntitySelectRow(v, "entryentity");
        assertEquals("name", row.getString("sourcefield"));

        // ChangeData here is row index 1, the row, old value "name", new value "org".
        PropertyChangedArgs change = new PropertyChangedArgs(null, new ChangeData[] {new ChangeData(1, row, "name", "org")});
        assertEquals("org", PdsCommonUtils.getPropertyChangedNewValue(change));
        // This reads sourcefield from the changed row object, not the new value, so it returns
        // "name".
        assertEquals("name", PdsCommonUtils.getPropertyChangedRowObject(change, "sourcefield"));
        // A change with row index -1 and a null old value gives null change data.
        assertNull(PdsCommonUtils.getPropertyChangedData(new PropertyChangedArgs(null, new ChangeData[] {new ChangeData(-1, row, null, "x")})));
    }
}
