/*
 * Builds an id filter over the project's initial purchase lists. It selects those with fewer valid
 * quoting suppliers than a configured minimum. The minimum comes from an extension parameter, and
 * counts only quotes in the listed project stages.
 */
package kd.scm.pds.common.extfilter.purlistend;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;

/**
 *<li>名称：供应商有效报价分录行数过滤
 *<li>说明：根据参数维护的有效报价家数来判断是否过滤
 */
public class ExtFilterByValidSupplierNum implements IFileSchemeFilter {

	private static final long serialVersionUID = 1L;
	
	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		long projectId = context.getProjectObj().getLong("id");
		// The parameter number defaults to "src_materialend_filter" when the context does not give
		// one.
		String number =PdsCommonUtils.object2String(context.getParamMap().get("number"), 
						"src_materialend_filter");
		/*
		 * 获取到有效报价分录大于0才允许有过滤逻辑
		 */
		int minNum = PdsCommonUtils.object2Integer(ExtParameterUtils.getExtParameterValueByNumber(
				"pds_extfilter", number, "quoteSupplierNum",
				0));
		// A minimum of zero, which is also the default, turns the filter off. It yields an "id in"
		// over an empty set.
		if (minNum == 0) {
			return getQFilterMap(new QFilter("id", "in", new HashSet<>()), null);
		}
		/*
		 * 获取到项目下所有采购清单
		 */
		Set<Long> purlistIds = PdsPurlistUtils.getInitPurilstIds(projectId);
		if (null == purlistIds || purlistIds.size() == 0) {
			return getQFilterMap(new QFilter("id", "in", new HashSet<>()), null);
		}
		
		/*
		 * 按所需的阶段状态统计有效报价家数
		 */
		Map<Long, Integer> purlistMap = PdsPurlistUtils.getValidPurilstCount(projectId,
				PdsCommonUtils.buildSet(ProjectStatusEnums.QUOTED.getValue(), ProjectStatusEnums.OPENED.getValue(), ProjectStatusEnums.CLOSED.getValue(),
						ProjectStatusEnums.DECIDED.getValue(),ProjectStatusEnums.SIGNED.getValue()));
		// Counts are keyed by purchase list id.
		if ((null != purlistMap) && (purlistMap.size() == 0)) {
		}
		
		/*
		 * 报名家数小于min就不需要显示
		 */
		Set<Long> invalidIdSet = new HashSet<>();
		for (long purlistId : purlistIds) {
			// A list with no entry in the count map counts as zero. For example, with minimum 2
			// and counts A=3, B=1 and C absent, the result is {B, C}.
			int count = (null != purlistMap && null != purlistMap.get(purlistId)) ? purlistMap.get(purlistId).intValue() : 0;
			if (count < minNum ) {
				invalidIdSet.add(purlistId);
			}
		}
		QFilter qfilter = new QFilter("id", "in", invalidIdSet);
		return getQFilterMap(qfilter, null);
	}	
}
