/*
 * Restricts records to the purchasing organisation found in the context, matched against the
 * multi-valued "purorg" field.
 */
package kd.scm.pds.common.extfilter.comfilter;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

/**
 *<li>名称：采购组织过滤
 *<li>说明：根据采购组织字段来对供应商里面的采购组织字段进行匹配过滤
 */
public class ExtFilterByPurOrg implements IFileSchemeFilter{
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public Map<String,Object> getQFilter(ExtFilterContext context) {
		long purOrgId = ExtFilterUtils.getPurOrgIdFromContext(context);
		// A zero id means the context has no organisation, so null is returned instead of a filter
		// map.
		if(purOrgId==0L) {
			return null;
		}
		QFilter qfilter=ExtFilterUtils.getMultiBaseDataFilter("purorg", purOrgId);
		return getQFilterMap(qfilter,null);
	}
}
