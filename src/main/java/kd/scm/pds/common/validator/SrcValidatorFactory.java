/*
 * Finds the validation plugins configured for a bill's entity and operation and returns them as
 * instances in configured order. getValidatorPlugin queries audited, enabled pds_validatorconfig
 * rows, narrowed by extension filters and by the bill's source type, source flow and change type.
 * getValidatorList then loads each plugin class, reusing instances held in PdsObjectPools. The
 * factory itself is a lazily created singleton.
 */
package kd.scm.pds.common.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterFactory;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.FilterGridUtils;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

public class SrcValidatorFactory {
	
	/**
	 * 按配置顺序获取校验插件，并实例化（优先使用对象池中的实例）
	 * @param srcValidatorData
	 * @return
	 */
	public List<SrcValidatorInstance> getValidatorList(SrcValidatorData srcValidatorData) {
		// The returned list is mutable and its entries are filled in place.
		List<SrcValidatorInstance> validatorList=getValidatorPlugin(srcValidatorData);
		if (validatorList==null || validatorList.size()==0) {
			return validatorList;
		}
		for (int i = 0; i < validatorList.size(); i++) {
			try {
				String plugName = validatorList.get(i).getPluginName();
				// Instances are pooled by class name, so one instance is shared across calls and
				// bills.
				ISrcValidator instance = (ISrcValidator)PdsObjectPools.getInstance(plugName);
				if (null != instance) {
					validatorList.get(i).setValidator(instance);
					continue;
				}
				instance = (ISrcValidator)Class.forName(plugName).newInstance();
				if (null != instance) {
					validatorList.get(i).setValidator(instance);
					PdsObjectPools.putInstance(plugName, instance);
				}	
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				continue;
			}
		}
		return validatorList;
	}
	
	private SrcValidatorFactory() {}
	
	public static SrcValidatorFactory getInstance(){
		return SingletonHolder.SINSTANCE;
	}
	
	/**
	 * The holder class is initialized on first use of getInstance, which creates the single
	 * instance once.
	 */
	private static class SingletonHolder{
		private static final SrcValidatorFactory SINSTANCE = new SrcValidatorFactory();
	}

	public static List<SrcValidatorInstance> getValidatorPlugin(SrcValidatorData srcValidatorData) {
		List<SrcValidatorInstance> instanceList = new ArrayList<>(8);
		String bizObject=srcValidatorData.getBizObject();
		String operation=srcValidatorData.getOperation();
		// Without entity key or operation no query runs and the empty list is returned.
		if (bizObject==null || operation==null) {
			return instanceList;
		}
		// Only configuration rows in audit status and enabled for this entity and operation
		// qualify.
		QFilter qFilter = new QFilter("bizobject.number", "=", bizObject)
				.and("operation", "=", operation)
				.and("status", "=", BillStatusEnum.AUDIT.getVal())
				.and("enable", "=", "1");
		QFilter extFilter = getValidatorExtFilter(srcValidatorData);
		if(null != extFilter){
			qFilter.and(extFilter);
		}
		
		String selectFields = "id,pluginname,remark,order,changetype2,sourcetype2,srctype2";
		// Rows come back sorted by the order field, which sets the order validators run in.
		DynamicObject[] rows = BusinessDataServiceHelper.load("pds_validatorconfig", selectFields, new QFilter[]{qFilter},"order");
		if(rows == null || rows.length == 0){
			return instanceList;
		}
		// Each id is 0 when there is no bill, which turns off the matching exclusion check below.
		long sourceTypeId = null == srcValidatorData.getBillObj() ? 0 : ExtFilterUtils.getSourceFlowOrSourceTypeId(srcValidatorData.getBillObj(), "sourcetype");
		long sourceFlowId = null == srcValidatorData.getBillObj() ? 0 : ExtFilterUtils.getSourceFlowOrSourceTypeId(srcValidatorData.getBillObj(), "srctype");
		long changeTypeId = null == srcValidatorData.getBillObj() ? 0 : ExtFilterUtils.getChangeTypeId(srcValidatorData.getBillObj());
		for (DynamicObject row : rows) {
			// A row is kept only when none of the three ids leads ExtFilterUtils.isNeedExclude to
			// exclude it against the row's sourcetype2, srctype2 or changetype2 field.
			if(sourceTypeId > 0 && ExtFilterUtils.isNeedExclude(sourceTypeId, row, "sourcetype2")) {
				continue;
			}
			if(sourceFlowId > 0 && ExtFilterUtils.isNeedExclude(sourceFlowId, row, "srctype2")) {
				continue;
			}
			if(changeTypeId > 0 && ExtFilterUtils.isNeedExclude(changeTypeId, row, "changetype2")) {
				continue;
			}
			SrcValidatorInstance instance = new SrcValidatorInstance();
			instance.setId(row.getLong("id"));
			instance.setPluginName(row.getString("pluginname"));
			instance.setRemark(row.getString("remark"));
			instanceList.add(instance);
		}
		return instanceList;
	}
	
	/**
	 * 根据业务单据信息获取校验插件的扩展过滤条件
	 * 
	 * @param srcValidatorData
	 * @return
	 */
	public static QFilter getValidatorExtFilter(SrcValidatorData srcValidatorData){
		// Collects the configured extension filter for ISrcValidator plugins, lets each registered
		// filter plugin refine it from the bill, and returns the result, which may be null.
		ExtFilterContext context = new ExtFilterContext();
		context.setProjectObj(srcValidatorData.getBillObj());
		// Both the stored filter and the plugin list are keyed by the simple name "ISrcValidator"
		// in pds_extfilter.
		Map<String,Object> qfilterMap = FilterGridUtils.getQFilter("pds_extfilter",ISrcValidator.class.getSimpleName());
		context.setQfilter((QFilter)qfilterMap.get("qfilter"));
		if(!StringUtils.isBlank(qfilterMap.get("description"))){
			context.setDescription(new StringBuilder(qfilterMap.get("description").toString()));
		}
		List<IExtFilterPlugin> extFilters = ExtFilterFactory.getInstance().getExtFilterInstance("pds_extfilter",ISrcValidator.class.getSimpleName());
		if(null != extFilters && extFilters.size() > 0){
			for (IExtFilterPlugin extFilter : extFilters) {
				extFilter.buildQFilter(context);
			}
		}
		// Returns the context's filter after every plugin has run, so plugin order can change the
		// result.
		return context.getQfilter();
	}
	
}
