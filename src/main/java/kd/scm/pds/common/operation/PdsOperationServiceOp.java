/*
 * Runs pluggable extension handlers for a bill operation, keyed by entity name and operation key,
 * and also registers SrcCommonValidator for the operation. Unlike a plugin with a fixed field
 * list, onPreparePropertys here adds only the fields that the matching validators and handlers
 * declare. The framework then calls onAddValidators, next beginOperationTransaction, which runs
 * the "entity_op" handlers per bill, and finally afterExecuteOperationTransaction, which runs the
 * "entity_op_after" handlers. Both transaction steps first reload the bills by id when the option
 * modeltypeforwf is "list".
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
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcCommonValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.pds.common.validator.SrcValidatorFactory;
import kd.scm.pds.common.validator.SrcValidatorInstance;

/**
 * 所有内部调用框架的操作（正常类型的操作）的服务插件
 *
 */
public class PdsOperationServiceOp extends AbstractOperationServicePlugIn {
	
	/**
	 * 服务端事件，在加载单据数据包的时候，添加一些用于业务逻辑处理的附加字段
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		super.onPreparePropertys(args);
		// No fixed fields are added here, so a bill field is loaded only if the operation itself
		// or a validator or handler asks for it.
		List<String> fields = args.getFieldKeys();		
		Set<String> propertis = getOnPreparePropertys();
		for (String pro : propertis) {
			fields.add(pro);
		}
	}
	
	/**
	 * 获取校验器和扩展插件在加载数据包时需要的附加字段
	 */
	private Set<String> getOnPreparePropertys() {
		// A set is used so that a field named by several validators or handlers is added once.
		Set<String> propertis = new HashSet<>(8);
		SrcValidatorData validatorData = new SrcValidatorData();
		String entityKey = billEntityType.getName();
		String opKey = String.valueOf(operateMeta.get("key"));
		validatorData.setBizObject(entityKey);
		validatorData.setOperation(opKey);
		
		// The entity name and operation key select the validators, e.g. "bill" and "audit"; the
		// same pair forms the handler key "bill_audit".
		List<SrcValidatorInstance> validatorList = SrcValidatorFactory.getInstance().getValidatorList(validatorData);
		for (int i = 0; i < validatorList.size(); i++) {
			ISrcValidator validator = validatorList.get(i).getValidator();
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
		// Appending "_after" gives the post-transaction key, e.g. "bill_audit_after", so fields
		// for those handlers are loaded in the same pass.
		numberSb.append("_after");
		handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(numberSb.toString(), null);
		for (IExtPluginHandler handler : handlers) {
			propertis.addAll(handler.getOnPreparePropertys());
		}

		return propertis;
	}
	
	/**
	 * 添加校验器
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// The base validators are registered first, then the common validator is added after them.
		super.onAddValidators(e);
		//添加通用校验器
		e.addValidator(new SrcCommonValidator());
	}
	
	/**
	 * 事务开始后执行 正常业务类型单据的操作（审核、提交等）
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		DynamicObject[] billObjs = args.getDataEntities();
		// Reloading happens before the contexts are built, so handlers work on the reloaded
		// objects.
		billObjs = reLoadBillObjs(billObjs);
		for (DynamicObject billObj : billObjs) {
			ExtPluginContext context = new ExtPluginContext();
			context.setBillObj(billObj);
			context.setBillId(SrmCommonUtil.getPkValue(billObj));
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
		// Without an option, or with modeltypeforwf unset, the bills are returned unchanged.
		if (null == option || null == option.getVariableValue("modeltypeforwf", null)) {
			return billObjs;
		}
		// 集合的重新加载
		if (!"list".equals(option.getVariables().get("modeltypeforwf"))) {
			return billObjs;
		}
		// Duplicate ids collapse in the set; the entity name is read from the first bill.
		Set<Long> idSet = Arrays.asList(billObjs).stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
		return PdsCommonUtils.loadBillObjsByIdSet(billObjs[0].getDataEntityType().getName(), idSet);
	}
	
	/***
	 * 执行当前操作对应的扩展插件
	 */
	private void doAuditOperation(ExtPluginContext context) {
		StringBuilder numberSb = new StringBuilder();
		numberSb.append(context.getEntityId()).append('_').append(context.getOperationKey());
		// The key is kept on the context so a handler knows which key invoked it.
		context.setPluginNumber(numberSb.toString());
		List<IExtPluginHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(numberSb.toString(),
				null);
		for(IExtPluginHandler handler:handlers){
			// Handlers run in the factory's order and all share this bill's context object.
			handler.process(context);
		}
	}
	
	/**
	 * 操作事务提交后执行对应的后置扩展插件
	 */
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		DynamicObject[] billObjs = args.getDataEntities();
		// The same reload rule applies after the transaction.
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
		// This is the begin key plus "_after", matching the second lookup in
		// getOnPreparePropertys.
		numberSb.append(context.getEntityId()).append('_').append(context.getOperationKey()).append("_after");
		context.setPluginNumber(numberSb.toString());

		List<IExtPluginHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(numberSb.toString(),
				null);
		for (IExtPluginHandler handler : handlers) {
			handler.process(context);
		}
	}

}
