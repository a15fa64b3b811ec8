/*
 * Restricts records by the business roles the current user holds in the project. getQFilter asks
 * getBizRoleIds for the role ids, then builds a multi-base-data filter on "bizrole" from them.
 */
package kd.scm.pds.common.extfilter.comfilter;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

/**
 *<li>名称：与会人员过滤 
 *<li>说明：按当前用户在项目中的业务角色过滤
 */
public class ExtFilterByBizRole implements IFileSchemeFilter{

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		Set<Long> bizRoleIds = getBizRoleIds(context);
		// If the user holds no role in the project, the id set passed here is empty.
		QFilter qfilter=ExtFilterUtils.getMultiBaseDataFilter("bizrole", bizRoleIds);
		return getQFilterMap(qfilter, null);
	}
	
	/**
	 * Reads src_memberclarify rows for this project where the bidder is the current user and a
	 * role is set. The role ids are collected into a set, so repeated rows for one role give one
	 * id.
	 */
	public Set<Long> getBizRoleIds(ExtFilterContext context) {
		QFilter qfilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(context.getProjectObj()));
		qfilter.and("bidder", "=", RequestContext.get().getCurrUserId());
		qfilter.and("bizrole", "!=", 0L);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_memberclarify", "bizrole.id", qfilter.toArray());
		return  rows.stream().map(e -> e.getLong("bizrole.id")).collect(Collectors.toSet());
	}	
	
}
