/*
 * Runs pluggable extension handlers for a bill operation, found by a key built from the entity
 * name and the operation key. When properties are prepared, a fixed list of bill fields is added,
 * plus whatever fields the matching validators and both handler groups ask for, so those fields
 * are loaded before any handler reads them. Inside the transaction, beginOperationTransaction
 * builds one ExtPluginContext per bill and runs the handlers under "entity_op". After the
 * transaction, afterExecuteOperationTransaction does the same under "entity_op_after". Both first
 * pass the bills through reLoadBillObjs.
 */
package kd.scm.pds.common.operation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.pds.common.validator.SrcValidatorFactory;
import kd.scm.pds.common.validator.SrcValidatorInstance;

/**
 * 所有内部调用框架的操作（正常类型的操作）的服务插件
 *
 */
public class PdsOperationService extends AbstractOperationServicePlugIn {
	
	/**
	 * 服务端事件，在加载单据数据包的时候，添加一些用于业务逻辑处理的附加字段
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		super.onPreparePropertys(args);
		List<String> fields = args.getFieldKeys();
		fields.add("id");
		fields.add("projectf7");
		fields.add("srctype");
		fields.add("sourcetype");
		fields.add("template");
		fields.add("tplentry");
		fields.add("tplentry.tmp_component");
		fields.add("tplentry.tmp_bizobject");
		fields.add("tplentry.tmp_template");
		fields.add("tplentry.srctplid");
		fields.add("creator");
		fields.add("createtime");
		fields.add("billstatus");
		fields.add("bizstatus");
		fields.add("scorestatus");
		fields.add("opentype");
		fields.add("openstatus");
		fields.add("managetype");
		fields.add("taxtype");
		fields.add("currency");
		fields.add("biztype");
		fields.add("sourceclass");
		fields.add("decisiontype");
		fields.add("tieredtype");
		fields.add("source");
		fields.add("org");
		fields.add("srcbilltype");
		fields.add("isclarify");
		fields.add("ischanged");
		
		// Fields that validators and extension handlers ask for are appended after the fixed list,
		// so a handler can read a field it declared.
		Set<String> propertis = getOnPreparePropertys();
		for (String pro : propertis) {
			fields.add(pro);
		}
	}
	
	/**
	 * 获取校验器和扩展插件在加载数据包时需要的附加字段
	 */
	private Set<String> getOnPreparePropertys() {
		Set<String> propertis = new HashSet<>(8);
		SrcValidatorData validatorData = new SrcValidatorData();
		// The entity name and operation key select the validators and also form the handler key,
		// e.g. entity "bill" and operation "audit" give "bill_audit".
		String entityKey = billEntityType.getName();
		String opKey = String.valueOf(operateMeta.get("key"));
		validatorData.setBizObject(entityKey);
		validatorData.setOperation(opKey);
		
		List<SrcValidatorInstance> validatorList = SrcValidatorFactory.getInstance().getValidatorList(validatorData);
		for (int i = 0; i < validatorList.size(); i++) {
			ISrcValidator validator = validatorList.get(i).getValidator();
			// Instances without a validator object are skipped; the rest add their fields to a
			// set, so a field named twice is kept once.
			if (null == validator) {
				continue;
			}
			propertis.addAll(validator.getOnPreparePropertys());
		}
		
		StringBuilder numberSb = new StringBuilder();
		numberSb.append(entityKey).append('_').append(opKey);
		List<IExtPluginHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(numberSb.toString(),
				null);
		for (IExtPluginHandler handler : handlers) {
			propertis.addAll(handler.getOnPreparePropertys());
		}
		// Appending "_after" to the same builder gives the post-transaction key, e.g.
		// "bill_audit_after", so fields for both handler groups are loaded in one pass.
		numberSb.append("_after");
		handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(numberSb.toString(), null);
		for (IExtPluginHandler handler : handlers) {
			propertis.addAll(handler.getOnPreparePropertys());
		}

		return propertis;
	}
	
	/**
	 * 事务开始后执行 正常业务类型单据的操作（审核、提交等）
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		DynamicObject[] billObjs = args.getDataEntities();
		// Reloading happens before any context is built, so handlers receive the reloaded objects
		// rather than the originals.
		billObjs = reLoadBillObjs(billObjs);
		for (DynamicObject billObj : billObjs) {
			ExtPluginContext context = new ExtPluginContext();
			context.setBillObj(billObj);
			context.setBillId(SrmCommonUtil.getPkValue(billObj));
			// The project id is set to the bill's own primary key, the same value as the bill id.
			context.setProjectId(SrmCommonUtil.getPkValue(billObj));
			context.setEntityId(billObj.getDataEntityType().getName());
			context.setOperationKey(args.getOperationKey());
			doAuditOperation(context);
		}
	}
	
	/**
	 * 当操作选项 modeltypeforwf 为 list 时，按单据ID重新加载单据数据包，否则原样返回
	 */
	private DynamicObject[] reLoadBillObjs(final DynamicObject[] billObjs) {
		OperateOption option = this.getOption();
		// Without an option, or with modeltypeforwf unset, the input array is returned as is.
		if (null == option || null == option.getVariableValue("modeltypeforwf", null)) {
			return billObjs;
		}
		// 集合的重新加载
		if (!"list".equals(option.getVariables().get("modeltypeforwf"))) {
			return billObjs;
		}
		// Ids are gathered into a set, so a bill that appears twice is reloaded once; the entity
		// name comes from the first bill.
		Set<Long> idSet = Arrays.asList(billObjs).stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
		return PdsCommonUtils.loadBillObjsByIdSet(billObjs[0].getDataEntityType().getName(), idSet);
	}
	
	/***
	 * 执行当前操作对应的扩展插件
	 */
	private void doAuditOperation(ExtPluginContext context) {
		StringBuilder numberSb = new StringBuilder();
		numberSb.append(context.getEntityId()).append('_').append(context.getOperationKey());
		// The key is stored on the context so a handler can tell which key invoked it.
		context.setPluginNumber(numberSb.toString());
		List<IExtPluginHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(numberSb.toString(),
				null);
		for(IExtPluginHandler handler:handlers){
			// Handlers run in the order the factory returns them and all receive the same context
			// object for this bill.
			handler.process(context);
		}
	}
	
	/**
	 * 操作事务提交后执行对应的后置扩展插件
	 */
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		DynamicObject[] billObjs = args.getDataEntities();
		// The same reload rule applies here, so the post-transaction handlers also see reloaded
		// bills in list mode.
		billObjs = reLoadBillObjs(billObjs);
		for (DynamicObject billObj : billObjs) {
			ExtPluginContext context = new ExtPluginContext();
			context.setBillObj(billObj);
			context.setBillId(SrmCommonUtil.getPkValue(billObj));
			context.setProjectId(SrmCommonUtil.getPkValue(billObj));
			context.setEntityId(billObj.getDataEntityType().getName());
			context.setOperationKey(args.getOperationKey());
			afterAuditHandle(context);
		}
	}
	
	/**
	 * 执行当前操作对应的后置（_after）扩展插件
	 */
	private void afterAuditHandle(ExtPluginContext context) {
		StringBuilder numberSb = new StringBuilder();
		// This key differs from the begin key only by the "_after" suffix, matching the second
		// lookup in getOnPreparePropertys.
		numberSb.append(context.getEntityId()).append('_').append(context.getOperationKey()).append("_after");
		context.setPluginNumber(numberSb.toString());

		List<IExtPluginHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(numberSb.toString(),
				null);
		for (IExtPluginHandler handler : handlers) {
			handler.process(context);
		}
	}

}
