/*
 * Drives the question facade and utilities through opened bill and list views. It checks that the
 * question list opens filtered to the current project, whether started from a bill or from a
 * selected list row. It also checks that a refusing query handler cancels a save and stops the
 * handlers after it, and when saving a question also audits it. Finally it checks which suppliers,
 * projects and creators the scope helpers accept.
 */
package kd.scm.pds.common.question;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.question.query.ISrcQuestionQueryHandler;
import standin.form.FormView;
import standin.form.Forms;

/** Supplier questions (src_* purchaser side, tnd_* supplier side). */
class PdsQuestionTest extends JobTest {

    /** A registered query handler that refuses (a stand-in for an extension of another module). */
    public static class RefusingQueryHandler implements ISrcQuestionQueryHandler {
        private static final long serialVersionUID = 1L;

        @Override
        public void process(PdsQuestionContext context) {
            // Marks the context failed and writes the origin into the message, which the facade
            // shows while cancelling the save.
            context.setSucced(false);
            context.getMessage().append("origin ").append(context.getOrigin()).append(" refused");
        }
    }

    /** A second handler of the same number: it must not run after a refusal. */
    public static class MarkingQueryHandler implements ISrcQuestionQueryHandler {
        private static final long serialVersionUID = 1L;

        @Override
        public void process(PdsQuestionContext context) {
            // Writing remark would show that this handler ran; the test expects remark to stay
            // empty.
            context.getView().getModel().setValue("remark", "marked");
        }
    }

    /**
     * Both handlers are registered under one number, and the order field ranks them.
     */
    private static void register(String number, Class<?> handler, int order) {
        save("pds_extplugin", "number", number, "pluginname", handler.getName(), "status", "C", "enable", "1",
                "order", order);
    }

    /**
     * Saves a record with the given fields and opens it in a bill view by its primary key.
     */
    private static FormView bill(String entity, Object... fieldValues) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(entity);
        bill.setPkId(save(entity, fieldValues).getPkValue());
        return Forms.open(bill);
    }

    /** A sourcing flow with one extension parameter. */
    private static Object flow(String param, String value) {
        // The flow's number and its parameter's pds_extdata number are both the parameter name.
        // The returned id is what a project's srctype points to.
        DynamicObject flow = newObj("pds_flowconfig", "number", param);
        DynamicObject row = flow.getDynamicObjectCollection("entryentity_para").addNew();
        row.set("parameter", save("pds_extdata", "number", param));
        row.set("paramvalue", value);
        SaveServiceHelper.save(new DynamicObject[] {flow});
        return flow.getPkValue();
    }

    /**
     * Builds the event of a successful save that carries the view's record id, as auditAfterSave
     * expects.
     */
    private static AfterDoOperationEventArgs saved(FormView v) {
        OperationResult result = new OperationResult();
        result.getSuccessPkIds().add(v.getModel().getDataEntity().getPkValue());
        return new AfterDoOperationEventArgs(new AbstractOperate("save") {
        }, "save", result);
    }

    @Test
    void questionListOfTheProject() {
        Object p = save("src_project", "billno", "P1").getPkValue();
        // A question of another project, which the list filter has to exclude.
        save("src_question", "project", save("src_project", "billno", "P0").getPkValue());
        save("src_question", "project", p, "publishtype", "1");
        FormView question = bill("src_question", "project", p);
        PdsQuestionFacade.openQuestionList(question, question.getModel(), "src_question", false);
        ListShowParameter opened = (ListShowParameter) question.shownForms.get(0);
        assertEquals(p, opened.getCustomParam("project"));
        // The P0 question is excluded. The published question and the opened one both belong to
        // P1, hence 2.
        assertEquals(2, QueryServiceHelper.query("src_question", "id", opened.getListFilterParameter().getFilter().toArray()).size());

        ListShowParameter listParam = new ListShowParameter();
        listParam.setFormId("bos_list");
        listParam.setBillFormId("src_question");
        FormView list = Forms.open(listParam);
        ((BillList) list.getControl("billlistap")).select(question.getModel().getDataEntity().getPkValue());
        PdsQuestionFacade.openQuestionList(list, null, "src_query", false);
        assertEquals(p, list.shownForms.get(0).getCustomParam("project"));
    }

    @Test
    void refusalCancelsTheOperation() {
        // Refusing handler first, marking handler second, both under the same number.
        register("ISrcQuestionQueryHandler", RefusingQueryHandler.class, 1);
        register("ISrcQuestionQueryHandler", MarkingQueryHandler.class, 2);
        FormView query = bill("src_query", "remark", "");
        BeforeDoOperationEventArgs save = new BeforeDoOperationEventArgs(new AbstractOperate("save") {
        });
        PdsQuestionFacade.queryHandle(query, save);
        assertTrue(save.isCancel());
        // src_query runs with origin 1, which the refusal writes into the message.
        assertEquals("origin 1 refused", query.lastMessage("message").text);
        // The remark stays empty, so the handler ordered after the refusal did not run.
        assertEquals("", query.getModel().getValue("remark"));

        FormView tnd = bill("tnd_query", "remark", ""); // the supplier side has nothing registered
        BeforeDoOperationEventArgs tndSave = new BeforeDoOperationEventArgs(new AbstractOperate("save") {
        });
        PdsQuestionFacade.queryHandle(tnd, tndSave);
        assertFalse(tndSave.isCancel());
    }

    @Test
    void publishedQuestionIsAudited() {
        // A question with publishtype 7 is audited straight after save and ends in status C.
        FormView v = bill("src_question", "billstatus", "A", "publishtype", "7");
        PdsQuestionFacade.auditAfterSave(v, saved(v));
        Object id = v.getModel().getDataEntity().getPkValue();
        assertEquals("C", BusinessDataServiceHelper.loadSingle(id, "src_question").getString("billstatus"));
    }

    @Test
    void priceClarifyOrApprovalStops() {
        // The project's flow sets isPriceClarifyAfterBidOpen to 2.
        Object p = save("src_project", "billno", "P1", "srctype", flow("isPriceClarifyAfterBidOpen", "2")).getPkValue();
        FormView clarify = bill("src_question", "billstatus", "A", "project", p, "isclarify", true, "publishtype", "1");
        PdsQuestionFacade.auditAfterSave(clarify, saved(clarify));
        Object id = clarify.getModel().getDataEntity().getPkValue();
        // Under that flow a clarifying question stops at status B instead of being audited.
        assertEquals("B", BusinessDataServiceHelper.loadSingle(id, "src_question").getString("billstatus"));

        // With ispurquestionaudit set, a plain question stays at A after save.
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", "ispurquestionaudit", "paramvalue", true);
        FormView plain = bill("src_question", "billstatus", "A", "publishtype", "1");
        PdsQuestionFacade.auditAfterSave(plain, saved(plain));
        Object plainId = plain.getModel().getDataEntity().getPkValue();
        assertEquals("A", BusinessDataServiceHelper.loadSingle(plainId, "src_question").getString("billstatus"));
    }

    @Test
    void scopeFilters() {
        Object p = save("src_project", "billno", "P1", "openstatus", "D").getPkValue();
        Object tender = save("src_project", "billno", "P2", "openstatus", "D", "srctype",
                flow("isTenderSupplierForQuestion", "true")).getPkValue();
        // Only the tender project has a bid-open supplier marked istender.
        save("src_bidopensupplier", "billid", tender, "supplier", 13L, "istender", "1");
        save("src_supplierinvite", "billid", p, "supplier", 11L, "isinvite", "1");
        save("src_supplierinvite", "billid", p, "supplier", 12L, "isinvite", "0");
        save("src_bidopensupplier", "billid", p, "supplier", 14L, "istender", "1");
        PdsQuestionContext context = new PdsQuestionContext();
        context.setOrigin("1");
        context.setView(bill("src_query", "project", p));
        // For P1 only the invited supplier 11 is in scope. Supplier 12 has isinvite 0, and the
        // istender supplier 14 is not counted without the flow parameter.
        assertEquals(Collections.singleton(11L), ids(PdsQuestionUtils.supplierScopeFilter(context)));
        assertEquals(Collections.singleton(p), ids(PdsQuestionUtils.projectFilter(context)));

        context.setView(bill("src_query", "project", tender));
        // With isTenderSupplierForQuestion true, the scope switches to the istender bid-open
        // supplier 13.
        assertEquals(Collections.singleton(13L), ids(PdsQuestionUtils.supplierScopeFilter(context)));

        // On src_query only publishtype 3 counts as created by the current role; on tnd_query
        // publishtype 1 counts as well.
        assertTrue(PdsQuestionUtils.isCreatedByCurrentRole(bill("src_query", "publishtype", "3")));
        assertFalse(PdsQuestionUtils.isCreatedByCurrentRole(bill("src_query", "publishtype", "1")));
        assertTrue(PdsQuestionUtils.isCreatedByCurrentRole(bill("tnd_query", "publishtype", "1")));
    }

    /**
     * The scope filters hold an id collection as their value; this copies it into a set for
     * comparison.
     */
    private static Set<Object> ids(QFilter filter) {
        return new HashSet<>((Collection<?>) filter.getValue());
    }
}
