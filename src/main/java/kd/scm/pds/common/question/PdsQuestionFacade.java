/*
 * Routes question, reply, query and clarify form events to chains of extension-plugin handlers.
 * Each dispatcher builds a new PdsQuestionContext and fills it with the view or bill and the event
 * arguments. It then picks a handler list by entity id and runs the handlers in order while the
 * context stays successful. Src entities are tagged origin "1" and the rest origin "2", except
 * replyFilter, which runs nothing for other entities. Before-operation dispatchers cancel the
 * operation and show the context message on failure, and auditAfterSave submits and audits a saved
 * question bill when its publish or clarify settings call for it.
 */
package kd.scm.pds.common.question;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.question.clarify.ISrcQuestionClarifyFilter;
import kd.scm.pds.common.question.clarify.ISrcQuestionClarifyHandler;
import kd.scm.pds.common.question.clarify.ISrcQuestionClarifyPageInit;
import kd.scm.pds.common.question.clarify.ISrcQuestionClarifyProChg;
import kd.scm.pds.common.question.clarify.ITndQuestionClarifyFilter;
import kd.scm.pds.common.question.clarify.ITndQuestionClarifyHandler;
import kd.scm.pds.common.question.clarify.ITndQuestionClarifyPageInit;
import kd.scm.pds.common.question.clarify.ITndQuestionClarifyProChg;
import kd.scm.pds.common.question.query.ISrcQuestionQueryFilter;
import kd.scm.pds.common.question.query.ISrcQuestionQueryHandler;
import kd.scm.pds.common.question.query.ISrcQuestionQueryPageInit;
import kd.scm.pds.common.question.query.ISrcQuestionQueryProChg;
import kd.scm.pds.common.question.query.ITndQuestionQueryFilter;
import kd.scm.pds.common.question.query.ITndQuestionQueryHandler;
import kd.scm.pds.common.question.query.ITndQuestionQueryPageInit;
import kd.scm.pds.common.question.query.ITndQuestionQueryProChg;
import kd.scm.pds.common.question.reply.ISrcQuestionReplyAfterSave;
import kd.scm.pds.common.question.reply.ISrcQuestionReplyBeforeSave;
import kd.scm.pds.common.question.reply.ISrcQuestionReplyPageInit;
import kd.scm.pds.common.question.reply.ISrcQuestionReplyVerify;
import kd.scm.pds.common.question.reply.ISrcQuestionUnReplyHandler;
import kd.scm.pds.common.question.reply.ITndQuestionReplyAfterSave;
import kd.scm.pds.common.question.reply.ITndQuestionReplyBeforeSave;
import kd.scm.pds.common.question.reply.ITndQuestionReplyPageInit;
import kd.scm.pds.common.question.reply.ITndQuestionReplyVerify;
import kd.scm.pds.common.question.reply.ITndQuestionUnReplyHandler;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * Holds only static methods and no fields, so no state carries over between calls; each dispatcher
 * works on its own context object.
 */
public class PdsQuestionFacade {
	
	/**
	 * A project id of 0 means no project was resolved, so the list opens unfiltered. Otherwise the
	 * id is passed both as the "project" custom parameter and as a filter: with project id 1001,
	 * the list shows only rows whose project equals 1001.
	 */
	public static void openQuestionList(IFormView currView, IDataModel model, String pageKey, boolean isProjectBill) {
		long projectId = PdsQuestionUtils.getProjectIdForQuestion(currView, model, isProjectBill);
		if (projectId == 0) {
			OpenFormUtils.openListPage(currView, pageKey, ShowType.MainNewTabPage, null, null, null);
		} else {
			// Capacity 2 is enough for the single "project" entry put below.
			Map<String, Object> customParams = new HashMap<>(2);
			customParams.put("project", projectId);
			QFilter qFilter = new QFilter("project", "=", projectId);
			OpenFormUtils.openListPage(currView, pageKey, ShowType.MainNewTabPage, customParams, qFilter, null);
		}
	}

	/**
	 * Only the entity id "src_question" selects the ISrcQuestionButtonVisible plugins. Every other
	 * entity falls to the Tnd set. Nothing is returned, so handlers must act on the view they get
	 * through the context.
	 */
	public static void setQuestionButtonVisible(IFormView currView) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_question")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionButtonVisible.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionButtonVisible.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		// Once a handler marks the context unsuccessful, later handlers are skipped but the loop
		// still runs to the end. For example, with three handlers and the second failing, the
		// third is never called.
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
	}
	
	/**
	 * Chooses the handler set from the bill's own entity type name instead of a view, so it can
	 * run without a form. The context is returned so the caller can read the success flag and
	 * message that the handlers left.
	 */
	public static PdsQuestionContext questionUnReply(DynamicObject billObj) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setBillObj(billObj);
		List<IPdsQuestionHandler> handlers = null;
		if (billObj.getDataEntityType().getName().equals("src_question")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionUnReplyHandler.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionUnReplyHandler.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		// Same short-circuit rule as the other dispatchers: handlers after the first failure do
		// not run.
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
		return context;
	}
	
	/**
	 * Works from an entity id and a parameter map only, with no view or bill. Handlers read their
	 * inputs from the map, and the caller judges the outcome from the returned context.
	 */
	public static PdsQuestionContext replySelectVerify(String entityId, Map<String, Object> paramMap) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setParamMap(paramMap);
		context.setEntityId(entityId);
		List<IPdsQuestionHandler> handlers = null;
		if (entityId.equals("src_question")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionReplyVerify.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionReplyVerify.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
		return context;
	}

	/**
	 * Keyed on "src_reply", not on the question entity, because it serves the reply form. Any
	 * other reply form gets the Tnd page-init handlers.
	 */
	public static void replyPageInit(IFormView currView) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_reply")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionReplyPageInit.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionReplyPageInit.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
	}
		
	/**
	 * The handler list starts empty, so for any entity other than "src_reply" no handler runs and
	 * no origin is set. The plugin set is looked up by a literal name rather than through a class
	 * reference.
	 */
	public static void replyFilter(IFormView currView, BeforeF7SelectEvent beforeF7Evt) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		context.setBeforeF7Evt(beforeF7Evt);
		List<IPdsQuestionHandler> handlers = Collections.emptyList();
		if (currView.getEntityId().equals("src_reply")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle("ISrcQuestionReplyFilter", null);
			context.setOrigin("1");
		} 
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
	}

	/**
	 * Handlers get the before-operation arguments through the context and report failure by
	 * clearing its success flag, not by cancelling the event themselves.
	 */
	public static void replyBeforeSave(IFormView currView, BeforeDoOperationEventArgs beforeOpArgs) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		context.setBeforeOpArgs(beforeOpArgs);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_reply")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionReplyBeforeSave.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionReplyBeforeSave.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
		// This check after the loop is what turns a handler failure into a cancelled save. Without
		// it, a failed validation would only stop the later handlers and the save would still go
		// ahead.
		if (!context.isSucced()) {
			beforeOpArgs.setCancel(true);
			context.getView().showMessage(context.getMessage().toString());
		}
	}

	/**
	 * Runs once the operation has finished, so there is no cancel step. A failing handler only
	 * stops the handlers after it.
	 */
	public static void replyAfterSave(IFormView currView, AfterDoOperationEventArgs afterOpArgs) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		context.setAfterOpArgs(afterOpArgs);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_reply")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionReplyAfterSave.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionReplyAfterSave.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
	}

	/**
	 * Query forms are told apart by the "src_query" entity id; any other entity gets the Tnd query
	 * page-init handlers.
	 */
	public static void queryPageInit(IFormView currView) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_query")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionQueryPageInit.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionQueryPageInit.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}		
	}

	/**
	 * Passes the F7 selection event to the handlers so they can narrow what the lookup offers;
	 * nothing is read back from the context.
	 */
	public static void queryFilter(IFormView currView, BeforeF7SelectEvent beforeF7Evt) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		context.setBeforeF7Evt(beforeF7Evt);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_query")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionQueryFilter.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionQueryFilter.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
	}

	/**
	 * Handlers get the property-change arguments through the context to react to a field edit on
	 * the query form.
	 */
	public static void queryPrgChg(IFormView currView, PropertyChangedArgs proChgArgs) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		context.setProChgArgs(proChgArgs);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_query")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionQueryProChg.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionQueryProChg.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
	}

	/**
	 * Mirrors replyBeforeSave: a failed context cancels the pending operation and shows the
	 * handler message to the user.
	 */
	public static void queryHandle(IFormView currView, BeforeDoOperationEventArgs beforeOpArgs) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		context.setBeforeOpArgs(beforeOpArgs);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_query")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionQueryHandler.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionQueryHandler.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
		if (!context.isSucced()) {
			beforeOpArgs.setCancel(true);
			context.getView().showMessage(context.getMessage().toString());
		}
	}

	/**
	 * Both "src_clarify" and "src_priceclarify" go to the same Src clarify handlers with origin
	 * "1". Any other entity id is treated as the Tnd variant.
	 */
	public static void clarifyPageInit(IFormView currView) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_clarify")
				|| currView.getEntityId().equals("src_priceclarify")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionClarifyPageInit.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionClarifyPageInit.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}	
	}

	/**
	 * Uses the same two-entity test as clarifyPageInit, so a new Src clarify entity id must be
	 * added in every clarify dispatcher.
	 */
	public static void clarifyFilter(IFormView currView, BeforeF7SelectEvent beforeF7Evt) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		context.setBeforeF7Evt(beforeF7Evt);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_clarify")
				|| currView.getEntityId().equals("src_priceclarify")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionClarifyFilter.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionClarifyFilter.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
	}

	public static void clarifyPrgChg(IFormView currView, PropertyChangedArgs proChgArgs) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		context.setProChgArgs(proChgArgs);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_clarify")
				|| currView.getEntityId().equals("src_priceclarify")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionClarifyProChg.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionClarifyProChg.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
	}

	/**
	 * The only clarify dispatcher that vetoes: after the loop, a failed context cancels the
	 * operation and shows the message.
	 */
	public static void clarifyHandle(IFormView currView, BeforeDoOperationEventArgs beforeOpArgs) {
		PdsQuestionContext context = new PdsQuestionContext();
		context.setView(currView);
		context.setBeforeOpArgs(beforeOpArgs);
		List<IPdsQuestionHandler> handlers = null;
		if (currView.getEntityId().equals("src_clarify")
				|| currView.getEntityId().equals("src_priceclarify")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcQuestionClarifyHandler.class.getSimpleName(), null);
			context.setOrigin("1");
		} else {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndQuestionClarifyHandler.class.getSimpleName(), null);
			context.setOrigin("2");
		}
		for (IPdsQuestionHandler handler : handlers) {
			if (context.isSucced()) {
				handler.process(context);
			}
		}
		if (!context.isSucced()) {
			beforeOpArgs.setCancel(true);
			context.getView().showMessage(context.getMessage().toString());
		}		
	}

	/**
	 * Returns early when the operation result exists and reports failure, or when the bill status
	 * is already audit. A null result does not stop processing here, but a null result would make
	 * the primary-key lookup below fail.
	 */
	public static void auditAfterSave(IFormView currView, AfterDoOperationEventArgs args) {
		OperationResult result = args.getOperationResult();
		if(null != result && !result.isSuccess())
			return;
		if(BillStatusEnum.AUDIT.getVal().equals(currView.getModel().getDataEntity().getString("billstatus")))
			return;

		// The project id and the project's source-type id are read from the form model; both are
		// then used to look up the flow setting.
		long projectId = currView.getModel().getDataEntity().getLong("project.id");
		long sourceFlowId = currView.getModel().getDataEntity().getLong("project.srctype.id");
		// The flow setting "isPriceClarifyAfterBidOpen" defaults to "0" when absent, and
		// object2String is also given "0" as its fallback, so a missing value behaves as "0".
		String priceClarifyType = PdsCommonUtils.object2String(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
				"isPriceClarifyAfterBidOpen", "0", projectId), "0");

		boolean isPriceClarify = currView.getModel().getDataEntity().getBoolean("isclarify");// 是否变价的澄清单

		String publishtype = currView.getModel().getDataEntity().getString("publishtype");
		// 发布方式为7、变价澄清规则为1或无需审批时，自动提交并审核
		if (!("7".equals(publishtype) || (isPriceClarify && "1".equals(priceClarifyType)) || !PdsQuestionUtils.isQuestionNeedAutid(currView)))
			return;

		try {
			// Takes only the first successful primary key and reloads the bill as "src_question",
			// whatever entity the current view shows.
			Object billId = args.getOperationResult().getSuccessPkIds().get(0);
			DynamicObject billObj = null;
			billObj = BusinessDataServiceHelper.loadSingle(billId, "src_question");
			// The same option object, with these three variables set, is passed to both the submit
			// and the audit call.
			OperateOption option = OperateOption.create();
			option.setVariableValue("isStrict", "false");
			option.setVariableValue("ishasright", String.valueOf(true));
			option.setVariableValue("WF", String.valueOf(false));
			OperationServiceHelper.executeOperate("submit",
					billObj.getDynamicObjectType().getName(),
					new Long[] { Long.valueOf(billObj.getLong("id")) }, option);
			//2代表单一澄清规则，此时不进入下一环节，则不能自动流转到审核状态
			if (!(isPriceClarify && "2".equals(priceClarifyType)) || "7".equals(publishtype)) {
				OperationServiceHelper.executeOperate("audit",
						"src_question",
						new Long[] { Long.valueOf(billObj.getLong("id")) }, option);
			}
		} catch (Exception e) {
			// Reached only when loading, submit or audit throws. The status is then written onto
			// the form model directly, using the same rule "2" test to choose submit status over
			// audit status.
			if (isPriceClarify && "2".equals(priceClarifyType)) {
				//2代表单一澄清规则，此时变为提交状态
				currView.getModel().setValue("billstatus", BillStatusEnum.SUBMIT.getVal());
			} else {
				// The audit fallback also stamps the current request user as auditor and the
				// server time as the audit date, so the record looks as if the audit operation had
				// run.
				currView.getModel().setValue("billstatus", BillStatusEnum.AUDIT.getVal());
				currView.getModel().setValue("auditor", Long.valueOf(RequestContext.get().getCurrUserId()));
				currView.getModel().setValue("auditdate", TimeServiceHelper.now());
			}
			// Persists the model's data entity with the status fields set above. Without this
			// save, the fallback status would exist only in the open form.
			PdsCommonUtils.saveDynamicObjects(currView.getModel().getDataEntity(true));
		}
	}

}
