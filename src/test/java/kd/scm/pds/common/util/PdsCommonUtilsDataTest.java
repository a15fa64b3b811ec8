/*
 * Tests PdsCommonUtils against stored data. It covers state checks on projects and bills, lookups
 * of flow parameters, pooled ext-data reads, duplicate detection in entry rows, loading, updating
 * and deleting by filter, copying values between objects, copying driven by field mappers, node
 * audit, bill operations and numbers from code rules. The static helpers flow and mapper save
 * configuration objects that other test classes also use. flow saves one enabled pds_extdata per
 * parameter number, and each parameter row points at that saved record.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import standin.form.FormView;
import standin.form.Forms;

/** PdsCommonUtils on stored data. */
class PdsCommonUtilsDataTest extends JobTest {

    /** A saved flow with parameter rows: number, then (parameter number, value) pairs. */
    static DynamicObject flow(String number, String... paramValues) {
        DynamicObject flow = newObj("pds_flowconfig", "number", number);
        // paramValues is read in pairs, so it must have an even length; an odd count would make
        // paramValues[i + 1] go out of range.
        for (int i = 0; i < paramValues.length; i += 2) {
            DynamicObject row = flow.getDynamicObjectCollection("entryentity_para").addNew();
            // Each call saves a new pds_extdata, so two flows that use the same parameter name get
            // two separate parameter records.
            row.set("parameter", save("pds_extdata", "number", paramValues[i], "enable", "1"));
            row.set("paramvalue", paramValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {flow});
        return flow;
    }

    private static int count(String entity, QFilter filter) {
        // A null filter becomes an empty filter array, so the count covers every row of the
        // entity.
        return QueryServiceHelper.query(entity, "id", filter == null ? new QFilter[0] : filter.toArray()).size();
    }

    @Test
    void billAndProjectStatePredicates() {
        // The tests expect bizstatus "E" to count as closed or terminated and "B" not to. Id 0,
        // which has no stored row, also gives false.
        long ended = save("src_project", "bizstatus", "E").getLong("id");
        long running = save("src_project", "bizstatus", "B").getLong("id");
        assertTrue(PdsCommonUtils.isCloseOrTerminated(ended));
        assertFalse(PdsCommonUtils.isCloseOrTerminated(running));
        assertFalse(PdsCommonUtils.isCloseOrTerminated(0L));
        // A new project with no billstatus counts as saved; billstatus "C" does not.
        assertTrue(PdsCommonUtils.isSaveStatus(newObj("src_project")));
        assertFalse(PdsCommonUtils.isSaveStatus(newObj("src_project", "billstatus", "C")));
        assertTrue(PdsCommonUtils.isByPackage(newObj("src_project", "managetype", "2")));
        assertFalse(PdsCommonUtils.isByPackage(newObj("src_project")));
        // isTnd is expected to be true for ("src","3") and ("sw","1") and false for ("src","1").
        assertTrue(PdsCommonUtils.isTnd("src", "3") && PdsCommonUtils.isTnd("sw", "1"));
        assertFalse(PdsCommonUtils.isTnd("src", "1"));
        assertTrue(PdsCommonUtils.isNotProjectBill("tnd_quotebill"));
        assertFalse(PdsCommonUtils.isNotProjectBill("src_project"));
        assertFalse(PdsCommonUtils.isValidBillType("wf_msg_center"));
        // isValidBillType accepts an open form view as well as an entity name, and it rejects
        // wf_msg_center.
        assertTrue(PdsCommonUtils.isValidBillType(Forms.open("src_project")));
    }

    @Test
    void openBySupplierAndAptitudeOpenComeFromTheFlow() {
        DynamicObject project = save("src_project", "srctype", flow("F1", "isopenbysupplier", "1"));
        long id = project.getLong("id");
        assertTrue(PdsCommonUtils.isOpenBySupplier(id));
        assertFalse(PdsCommonUtils.isOpenBySupplier(0L));
        assertFalse(PdsCommonUtils.isOpenApt(project));
        save("src_bidopenpackage", "billid", id, "isaptopen", true);
        // Because the flow opens by supplier, a package row alone leaves the result false. It
        // turns true only once a src_supplieropen row with isaptopen is saved.
        assertFalse(PdsCommonUtils.isOpenApt(project));
        save("src_supplieropen", "billid", id, "isaptopen", true);
        assertTrue(PdsCommonUtils.isOpenApt(project));
    }

    @Test
    void tenderAndPurlistAreShownOnceOpenedOrWhenTheFlowAllows() {
        DynamicObject hide = flow("F2", "ishidetenderbeforeopen", "1");
        // With ishidetenderbeforeopen "1", the tender is hidden while openstatus is "A" and shown
        // at "D". A flow without that parameter (F3) shows it even at "A".
        assertFalse(PdsCommonUtils.isShowTenderBeforeBidOpen(newObj("src_project", "srctype", hide, "openstatus", "A")));
        assertTrue(PdsCommonUtils.isShowTenderBeforeBidOpen(newObj("src_project", "srctype", hide, "openstatus", "D")));
        assertTrue(PdsCommonUtils.isShowTenderBeforeBidOpen(newObj("src_project", "srctype", flow("F3"), "openstatus", "A")));

        DynamicObject apt = save("src_aptitudeaudit", "srctype", flow("F4"), "openstatus", "A");
        // The flow F4 has no parameter, so the purchase list stays hidden until a package row with
        // isaptopen is saved under the audit bill's id.
        assertFalse(PdsCommonUtils.isShowPurlistItemBeforeOpen(apt));
        save("src_bidopenpackage", "billid", apt.getLong("id"), "isaptopen", true);
        assertTrue(PdsCommonUtils.isShowPurlistItemBeforeOpen(apt));
        // The parameter number here is the camel-case isShowPurlistItemBeforeOpen, and its value
        // is "true" rather than "1".
        DynamicObject shown = flow("F5", "isShowPurlistItemBeforeOpen", "true");
        assertTrue(PdsCommonUtils.isShowPurlistItemBeforeOpen(newObj("src_project", "srctype", shown, "openstatus", "A")));
    }

    @Test
    void extDataAndIsvIdArePooled() throws Exception {
        save("pds_extdata", "number", "C022001", "name", "Supplier scope", "enable", "1");
        save("pds_extdata", "number", "C022002", "name", "Off", "enable", "0");
        assertEquals("Supplier scope", PdsCommonUtils.getSrmExtData("C022001").getString("name"));
        // A disabled record gives null.
        assertNull(PdsCommonUtils.getSrmExtData("C022002"));
        DeleteServiceHelper.delete("pds_extdata", new QFilter("number", "=", "C022001").toArray());
        // The record is already deleted from storage, yet the lookup still returns it. The first
        // read is therefore kept and reused.
        assertEquals("Supplier scope", PdsCommonUtils.getSrmExtData("C022001").getString("name"));

        DB.query(DBRoute.meta, "select count(*) from T_BAS_ISV", rs -> null);
        // The isv row is inserted over plain JDBC on the meta route, and the finally block deletes
        // it so later tests find the table empty.
        try (Connection c = DriverManager.getConnection(DB.url(DBRoute.meta)); Statement st = c.createStatement()) {
            st.execute("insert into T_BAS_ISV values ('isv9')");
            try {
                FormView v = Forms.open("pds_extplugin");
                PdsCommonUtils.setIsvId(v);
                assertEquals("isv9", v.getModel().getValue("isv_id"));
                // setIsvId writes isv_id into the model without marking the data as changed.
                assertFalse(v.getModel().getDataChanged());
            } finally {
                st.execute("delete from T_BAS_ISV");
            }
        }
    }

    @Test
    void duplicateEntryRowsAreReportedWithTheirRowNumbers() {
        DynamicObjectCollection rows = newObj("pds_fieldmapper").getDynamicObjectCollection("entryentity");
        // Row 4 repeats row 1's "billno". The blank row 2 is not reported, and the message gives
        // the 1-based number of the later row.
        for (String field : new String[] {"billno", " ", "name", "billno"}) {
            rows.addNew().set("sourcefield", field);
        }
        Map<String, Object> result = PdsCommonUtils.isRepeatForEntry(rows, "sourcefield", null, null);
        assertEquals(Boolean.FALSE, result.get("succed"));
        assertEquals("Field mapping 分录中这些行重复了，请检查： 第4行", result.get("message"));
        DynamicObjectCollection pairs = newObj("pds_fieldmapper").getDynamicObjectCollection("entryentity");
        // Row 3 repeats row 1 on both keys. Row 5 holds the same two fields in reverse order and
        // is not reported, so the keys are compared by position.
        for (String[] pair : new String[][] {{"billno", "name"}, {"", ""}, {"billno", "name"}, {"", ""}, {"name", "billno"}}) {
            DynamicObject row = pairs.addNew();
            row.set("sourcefield", pair[0]);
            row.set("targetfield", pair[1]);
        }
        assertEquals("Field mapping 分录中这些行重复了，请检查： 第3行",
                PdsCommonUtils.isRepeatForEntry(pairs, "sourcefield", "targetfield", null).get("message"), "rows blank in every key are skipped");

        DynamicObject flow = flow("F1", "isopenbysupplier", "1");
        DynamicObjectCollection params = flow.getDynamicObjectCollection("entryentity_para");
        // The second row refers to the same parameter loaded afresh. Detection therefore compares
        // the referenced records by identity value, not by object instance.
        params.addNew().set("parameter", BusinessDataServiceHelper.loadSingle(params.get(0).getLong("parameter.id"), "pds_extdata"));
        assertEquals(Boolean.FALSE, PdsCommonUtils.isRepeatForEntry(params, "parameter", null, null).get("succed"));
    }

    @Test
    void billsAreLoadedUpdatedAndDeletedByProject() {
        DynamicObject project = save("src_project", "billno", "P-15");
        QFilter byProject = new QFilter("project", "=", project.getLong("id"));
        save("src_bidcomp", "project", project, "remark", "a");
        save("src_bidcomp", "project", project, "remark", "b");
        long other = save("src_bidcomp", "remark", "other").getLong("id");
        assertEquals(2, PdsCommonUtils.loadBillObjsByQFilter("src_bidcomp", byProject).length);
        assertNull(PdsCommonUtils.loadBillObjsByQFilter("src_bidcomp", new QFilter("remark", "=", "none")));
        assertEquals(0L, PdsCommonUtils.loadBillObjByQFilter("src_bidcomp", new QFilter("remark", "=", "none"), "id").getLong("id"));
        // The order "remark desc" puts "b" first.
        assertEquals("b", PdsCommonUtils.loadBillObjsByQFilter("src_bidcomp", byProject, "remark desc")[0].getString("remark"));

        Map<String, Object> values = new HashMap<>();
        values.put("remark", "checked");
        PdsCommonUtils.updateObjectValue("src_bidcomp", byProject, values);
        assertEquals(2, count("src_bidcomp", new QFilter("remark", "=", "checked")));
        // Given id 0 and the number "P-15", both rows of that project are deleted, leaving only
        // the row without a project.
        PdsCommonUtils.deleteDataByProject("src_bidcomp", "project", 0L, "P-15");
        assertEquals(1, count("src_bidcomp", null));

        DynamicObject fresh = newObj("src_bidcomp");
        // setPrimaryKey gives the object a positive id before it is saved.
        PdsCommonUtils.setPrimaryKey(fresh);
        assertTrue(fresh.getLong("id") > 0);
        // An empty list gives null.
        assertNull(PdsCommonUtils.saveDynamicObjects(Collections.<DynamicObject>emptyList()));
        PdsCommonUtils.saveDynamicObjects(fresh);
        assertEquals(2, PdsCommonUtils.loadBillObjsByIdSet("src_bidcomp", PdsCommonUtils.buildSet(fresh.getLong("id"), other)).length);
        // getPreviousObjs returns objects with the same ids as the ones passed in.
        assertEquals(project.getLong("id"), PdsCommonUtils.getPreviousObjs(new DynamicObject[] {project})[0].getLong("id"));
    }

    @Test
    void billIsDeletedWithItsComponentData() {
        DynamicObject bill = newObj("src_project", "billno", "P-D");
        // The tplentry row names src_bidcomp as a component entity. deleteBillAndComp then removes
        // the bill and any component whose parentid equals the bill's key as a string, while the
        // row with parentid "1" stays.
        bill.getDynamicObjectCollection("tplentry").addNew().set("tmp_bizobject", "src_bidcomp");
        SaveServiceHelper.save(new DynamicObject[] {bill});
        save("src_bidcomp", "parentid", String.valueOf(bill.getPkValue()));
        save("src_bidcomp", "parentid", "1");
        PdsCommonUtils.deleteBillAndComp(bill);
        assertNull(BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "src_project"));
        assertEquals(1, count("src_bidcomp", null));
    }

    @Test
    void rolesAndBiddersAreFoundByEntityAndRoleNumber() {
        DynamicObject node = save("pds_biznode", "number", "N1", "bizobject", entityObj("src_bidopen"));
        DynamicObject role = newObj("pds_bizrole", "number", "R-OPEN", "status", "C", "enable", "1");
        role.getDynamicObjectCollection("entryentity").addNew().set("biznode", node);
        DynamicObject off = newObj("pds_bizrole", "number", "R-OFF", "status", "C", "enable", "0");
        off.getDynamicObjectCollection("entryentity").addNew().set("biznode", node);
        SaveServiceHelper.save(new DynamicObject[] {role, off});
        // Both roles link to the node, but only the enabled one is returned. An entity with no
        // node gives null.
        assertEquals(Collections.singleton(role.getLong("id")), PdsCommonUtils.getBizRoleIdSetByEntityName("src_bidopen"));
        assertNull(PdsCommonUtils.getBizRoleIdSetByEntityName("src_decision"));

        long projectId = 77L;
        DynamicObject bidder = save("bos_user", "name", "Bidder");
        save("src_memberclarify", "project", projectId, "bizrole", role, "bidder", bidder, "entrystatus", "A");
        // The member with entrystatus "E" is left out, and the disabled role R-OFF gives null.
        save("src_memberclarify", "project", projectId, "bizrole", role, "bidder", save("bos_user", "name", "Gone"), "entrystatus", "E");
        assertEquals(Collections.singleton(bidder.getLong("id")), PdsCommonUtils.getBiddersByRoleNumber(projectId, "R-OPEN"));
        assertNull(PdsCommonUtils.getBiddersByRoleNumber(projectId, "R-OFF"));
    }

    @Test
    void valuesAndEntryRowsAreCopiedBetweenObjects() {
        DynamicObject supplier = save("bd_supplier", "number", "S1");
        DynamicObject src = save("src_purlistf7", "supplier", supplier, "amount", new BigDecimal("5"), "result", "1");
        DynamicObject tgt = newObj("tnd_quotebill");
        PdsCommonUtils.copyDynamicObjectValue(src, tgt, Arrays.asList("supplier", "amount", "result"),
                Collections.singleton("result"), 3, "_tmp", "old_");
        assertEquals(supplier.getPkValue(), tgt.get("old_supplier_tmp"));
        assertEquals(new BigDecimal("5"), tgt.get("old_amount_tmp"));
        assertNull(tgt.get("old_result_tmp"));
        assertEquals(3, tgt.getInt("seq"));

        TableValueSetter ts = new TableValueSetter();
        // Row 0 receives the supplier's id and the source's key under "id". The unknown field is
        // skipped rather than added.
        PdsCommonUtils.setTableValueSetterValue(ts, src, Arrays.asList("supplier", "amount", "nosuchfield"), 0);
        assertEquals(supplier.getLong("id"), ts.get("supplier", 0));
        assertEquals(src.getPkValue(), ts.get("id", 0));
        assertFalse(ts.getRow(0).containsKey("nosuchfield"));

        DynamicObject flow = flow("F1", "a", "1", "b", "2");
        DynamicObject copy = newObj("pds_flowconfig");
        copy.getDynamicObjectCollection("entryentity_para").addNew().set("paramvalue", "stale");
        // The copy's stale row is dropped and replaced by the two source rows. The "id" field is
        // excluded, seq is numbered from 1, and each source row's key is kept in a field named
        // after the target entry plus "_entryid".
        PdsCommonUtils.copyDynamicObjectEntryValue(null, flow, "entryentity_para", copy, "entryentity_para",
                Collections.singleton("id"), true, true);
        DynamicObjectCollection rows = copy.getDynamicObjectCollection("entryentity_para");
        assertEquals(2, rows.size());
        assertEquals("b", rows.get(1).getString("parameter.number"));
        assertEquals(2, rows.get(1).getInt("seq"));
        assertEquals(flow.getDynamicObjectCollection("entryentity_para").get(1).getPkValue(), rows.get(1).get("entryentity_para_entryid"));
        // cloneCols returns new row instances that hold the same values.
        DynamicObjectCollection clones = PdsCommonUtils.cloneCols(flow, "entryentity_para");
        assertEquals("2", clones.get(1).getString("paramvalue"));
        assertFalse(clones.get(1) == flow.getDynamicObjectCollection("entryentity_para").get(1));
    }

    static DynamicObject mapper(String number, boolean isDefault, String... pairs) {
        DynamicObject m = newObj("pds_fieldmapper", "number", number, "sourcebill", "src_project", "targetbill",
                "tnd_quotebill", "isdefault", isDefault, "status", "C", "enable", "1");
        for (String pair : pairs) {
            DynamicObject row = m.getDynamicObjectCollection("entryentity").addNew();
            // Each pair is "source|target". The limit -1 keeps an empty target such as "billno|",
            // which would otherwise leave no second element.
            row.set("sourcefield", pair.split("\\|", -1)[0]);
            row.set("targetfield", pair.split("\\|", -1)[1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {m});
        return m;
    }

    @Test
    void fieldMapperCopiesMappedFieldsToTheTarget() {
        mapper("M1", false, "billno|remark");
        mapper("M2", true, "name|remark", "billno|");
        long projectId = save("src_project", "billno", "P-17", "name", "Pumps").getLong("id");
        long quoteId = save("tnd_quotebill", "remark", "old").getLong("id");
        // M2 is the default mapper for this pair of bills. The paired form drops "billno|" because
        // it has no target, while the source-only form keeps both sources. The M1 lookup by number
        // returns only its own source.
        assertEquals(Collections.singletonList("name|remark"), PdsCommonUtils.getPropertiesFromFieldMapper2("src_project", "tnd_quotebill"));
        assertEquals(Arrays.asList("name", "billno"), PdsCommonUtils.getPropertiesFromFieldMapper("src_project", "tnd_quotebill"));
        assertEquals(Collections.singletonList("billno"), PdsCommonUtils.getPropertiesFromFieldMapper("M1", null, null));
        // No mapper exists for this pair of bills, so the result is null.
        assertNull(PdsCommonUtils.getFieldMapperRows("src_project", "src_decision"));

        Map<String, DynamicObject> sources = new HashMap<>();
        Map<String, DynamicObject> targets = new HashMap<>();
        // Both bills are loaded into the maps under the key "<id>_<entity>". The target's remark
        // is set from the source's name only in memory, so the stored remark is still "old".
        PdsCommonUtils.copyDynamicObjectValueByFieldMap("src_project", projectId, sources, "tnd_quotebill", quoteId, targets);
        assertEquals("Pumps", targets.get(quoteId + "_tnd_quotebill").getString("remark"));
        assertEquals("P-17", sources.get(projectId + "_src_project").getString("billno"));
        assertEquals("old", BusinessDataServiceHelper.loadSingle(quoteId, "tnd_quotebill").getString("remark"));
    }

    @Test
    void currentNodeBillIsSubmittedAuditedAndReversed() {
        DynamicObject flow = newObj("pds_flowconfig", "number", "F1");
        flow.getDynamicObjectCollection("entrymainflow").addNew()
                .set("biznode", save("pds_biznode", "number", "N-APT", "bizobject", entityObj("src_aptitudeaudit")));
        SaveServiceHelper.save(new DynamicObject[] {flow});
        DynamicObject project = save("src_project", "srctype", flow);
        long id = project.getLong("id");
        // The audit bill is saved with the project's own id, and the flow's main node points at
        // its entity.
        save("src_aptitudeaudit", "id", id, "billstatus", "A");
        // Audit moves billstatus from "A" to "C", and unaudit moves it back. An entity that is not
        // on the flow gives null.
        assertTrue(PdsCommonUtils.auditCurrentNode(id, project, "src_aptitudeaudit").isSuccess());
        assertEquals("C", BusinessDataServiceHelper.loadSingle(id, "src_aptitudeaudit").getString("billstatus"));
        assertTrue(PdsCommonUtils.unAuditCurrentNode(id, project, "src_aptitudeaudit").isSuccess());
        assertEquals("A", BusinessDataServiceHelper.loadSingle(id, "src_aptitudeaudit").getString("billstatus"));
        assertNull(PdsCommonUtils.auditCurrentNode(id, project, "src_decision"));
    }

    @Test
    void operationsRunWithoutStrictCheckAndReportErrors() {
        DynamicObject m = mapper("M1", true);
        OperateOption option = OperateOption.create();
        assertTrue(PdsCommonUtils.doOperation(m, "submit", option).isSuccess());
        // The call sets the variable WF to "false" on the option passed in, and submit moves the
        // mapper's status to "B".
        assertEquals("false", option.getVariableValue("WF"));
        assertEquals("B", BusinessDataServiceHelper.loadSingle(m.getPkValue(), "pds_fieldmapper").getString("status"));
        // Id 404 is never saved, so audit fails, and buildOpErrorMessage appends text that names
        // the id.
        OperationResult failed = PdsCommonUtils.doOperation("pds_fieldmapper", new Long[] {404L}, "audit", null);
        StringBuilder sb = new StringBuilder();
        PdsCommonUtils.buildOpErrorMessage(failed, sb);
        assertTrue(sb.toString().contains("404"), sb.toString());
        assertNull(PdsCommonUtils.doOperation(null, "audit"));
    }

    @Test
    void billNumberFromCodeRuleSkipsNumbersInUse() {
        // With prefix PAY, length 3 and serial 0, the first candidate PAY001 is already in use, so
        // the bill gets PAY002.
        save("bos_coderule", "bizobject", "src_payment", "prefix", "PAY", "length", 3, "currentserial", 0L);
        save("src_payment", "billno", "PAY001");
        DynamicObject bill = newObj("src_payment");
        PdsCommonUtils.setBillNo("src_payment", bill);
        assertEquals("PAY002", bill.getString("billno"));
        DynamicObject own = save("src_payment", "billno", "OWN-1");
        // A bill that already has a number keeps it. An entity with no code rule leaves billno
        // null.
        PdsCommonUtils.setBillNo("src_payment", own);
        assertEquals("OWN-1", own.getString("billno"));
        DynamicObject noRule = newObj("src_bidcomp");
        PdsCommonUtils.setBillNo("src_bidcomp", noRule);
        assertNull(noRule.get("billno"));
    }

    @Test
    void bizNodeAndComponentAreLookedUpByEntity() {
        DynamicObject node = save("pds_biznode", "number", "N-PRJ", "bizobject", entityObj("src_project"));
        save("pds_compreg", "name", "Bid documents", "biznode", node, "bizobject", entityObj("src_bidcomp"), "enable", "1");
        assertEquals("N-PRJ", PdsCommonUtils.getNodeNoByEntityName("src_project"));
        assertEquals(node.getLong("id"), PdsCommonUtils.getNodeIdByEntityName("src_project"));
        assertEquals("src_project", PdsCommonUtils.getNodeEntityNameById(node.getLong("id")));
        assertNull(PdsCommonUtils.getNodeNoByEntityName("src_decision"));
        assertEquals("Bid documents", PdsCommonUtils.getShowCompTitle("src_project", "src_bidcomp", null));
        // pds_fieldmapper has no component registration, yet the title returned is "Field
        // mapping", the same text the duplicate-row message uses for that entity.
        assertEquals("Field mapping", PdsCommonUtils.getShowCompTitle("src_project", "pds_fieldmapper", null));
    }

    @Test
    void flowParameterIsUpdatedAndThePoolCleared() {
        DynamicObject flow = flow("F1", "isopenbysupplier", "0");
        save("pds_extdata", "number", "ishidetenderbeforeopen", "enable", "1");
        assertEquals("0", ExtParameterUtils.getExtParameterValueByNumber("pds_flowconfig", "F1", "isopenbysupplier", null));
        PdsCommonUtils.updateFlowParam("F1", "isopenbysupplier", "1");
        // The flow lacks ishidetenderbeforeopen, so a row for it is appended because a saved
        // pds_extdata with that number exists. The existing isopenbysupplier row is changed to
        // "1".
        PdsCommonUtils.updateFlowParam("F1", "ishidetenderbeforeopen", "1");
        // The update removes the pooled entry "pds_flowconfig|F1", so the next read sees "1"
        // instead of the cached "0".
        assertNull(PdsObjectPools.getInstance("pds_flowconfig|F1"));
        assertEquals("1", ExtParameterUtils.getExtParameterValueByNumber("pds_flowconfig", "F1", "isopenbysupplier", null));
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(flow.getPkValue(), "pds_flowconfig");
        assertEquals(2, stored.getDynamicObjectCollection("entryentity_para").size());
        assertEquals("1", stored.getDynamicObjectCollection("entryentity_para").get(1).getString("paramvalue"));
    }

    @Test
    void pluginContextBecomesAFilterContext() {
        ExtPluginContext ctx = new ExtPluginContext();
        DynamicObject project = newObj("src_project", "billno", "P1");
        ctx.setProjectObj(project);
        ctx.addParam("compkey", "src_bidcomp");
        ExtFilterContext filterCtx = PdsCommonUtils.convertExtFilterContext(ctx);
        // The plugin's project becomes both the bill and the project of the filter context, and
        // its parameters are copied across.
        assertSame(project, filterCtx.getBillObj());
        assertSame(project, filterCtx.getProjectObj());
        assertEquals("src_bidcomp", filterCtx.getParamMap().get("compkey"));
        // Passing a filter context returns the same instance. A plugin context with no parameters
        // gives a null map.
        assertSame(filterCtx, PdsCommonUtils.convertExtFilterContext(filterCtx));
        assertNull(PdsCommonUtils.convertParamMap(new ExtPluginContext()));
    }
}
