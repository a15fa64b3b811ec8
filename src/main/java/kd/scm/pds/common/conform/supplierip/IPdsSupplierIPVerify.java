/*
 * Default supplier-IP duplicate check for extension plugins. getVerifyQFilter builds a filter for
 * one project's rows. verifySupplierIP(context) loads rows of the context's entity using the
 * filters already held in the context. verifySupplierIP(context, rows) reports each IP used by two
 * or more distinct suppliers. When something is reported, the shared count parameter is raised,
 * success is cleared and the message is set.
 */
package kd.scm.pds.common.conform.supplierip;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 供应商IP重复排查
 *
 */
public interface IPdsSupplierIPVerify extends IExtPluginHandler {
	
	default QFilter getVerifyQFilter(long projectId, String projectField) {
		QFilter qfilters = new QFilter(projectField, "=", projectId);
		qfilters.and("supplier", ">", 0); //排除未填供应商的行
		qfilters.and("supplierip", "!=", ' '); //空字符串
		qfilters.and("supplierip", "is not null", ' ');
		return qfilters;
	}
	
	default void verifySupplierIP(ExtPluginContext context) {
		String selectFields =  DynamicObjectUtil.getSelectfields(context.getEntityId() ,false);
		DynamicObject[] rows = BusinessDataServiceHelper.load(context.getEntityId(), selectFields, context.getQfilters().toArray());
		// With no rows there is nothing to compare, so count and message stay as they were.
		if (null == rows||rows.length==0) {
			return;
		}
		StringBuilder sb = verifySupplierIP(context,rows);
		if(null != sb && sb.length() > 0) {
			// count is shared with other checks and is read as an Integer: null becomes 1, and 1
			// becomes 2.
			Object countObj = context.getParamMap().get("count");
			if(null == countObj) {
				context.getParamMap().put("count", 1);   //验证结果，满足条件的数量+1
			}else {
				context.getParamMap().put("count", ((Integer)countObj) + 1);
			}
			context.setSucced(false); //验证失败
			context.setMessage(sb); //验证校验中的提示信息
		}
	}
	
	default StringBuilder verifySupplierIP(ExtPluginContext context,DynamicObject[] rows) {
		StringBuilder sb = new StringBuilder();
		Map<String, List<DynamicObject>> supMap = null;
		Map<String, List<DynamicObject>> ipMap  = 
    			Arrays.asList(rows).stream().collect(Collectors.groupingBy(e -> e.getString("supplierip")));
    	for(Map.Entry<String, List<DynamicObject>> entry : ipMap.entrySet()) {
    		if(entry.getValue().size() <= 1) {
    			continue;
    		}
    		supMap = entry.getValue().stream().collect
    				(Collectors.groupingBy(e -> e.getString("supplier.number") + '_' 
    						+ e.getString("supplier.name")));
    		// Several rows of one supplier on the same IP are not a conflict. Rows S1_A, S1_A are
    		// skipped, while S1_A, S2_B append "ip:S1_A,S2_B。", with suppliers listed in HashMap
    		// iteration order.
    		if(supMap.size() <= 1) {
    			continue;
    		}
    		sb.append(entry.getKey()).append(":"); //supplierip
    		StringBuilder supStr = new StringBuilder();
    		for(String supKey : supMap.keySet()) {
    			if(supStr.length() > 0) {
    				supStr.append(',');
    			}
    			supStr.append(supKey);
    		}
    		sb.append(supStr).append('。');
    	}
    	if(sb.length() > 0) {
    		// The operation key goes in front only when at least one IP was reported; otherwise
    		// the empty builder is returned.
    		return new StringBuilder(context.getOperationKey()).append(sb);
    	}
    	return sb;
	}
	
	
}
