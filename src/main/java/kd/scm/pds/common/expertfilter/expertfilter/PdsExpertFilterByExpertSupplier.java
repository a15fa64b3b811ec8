/*
 * Excludes experts who have an interest relation with suppliers, taking their ids from
 * PdsExpertSelectUtils.getExcludedExpertIds. When that set is empty, the map is returned exactly
 * as initQFilterMap built it. Otherwise it adds an "id not in" filter and a localized description
 * with the count.
 */
package kd.scm.pds.common.expertfilter.expertfilter;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.expertfilter.selecttool.ExpertContext;
import kd.scm.pds.common.expertfilter.selecttool.PdsExpertSelectUtils;
import kd.scm.pds.common.extfilter.PdsQFilterHelper;

public class PdsExpertFilterByExpertSupplier implements IExpertFilter {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExpertContext context) {
		Map<String, Object> qfilterMap = PdsQFilterHelper.initQFilterMap();
		Set<Long> expertIds = PdsExpertSelectUtils.getExcludedExpertIds(context);//获取与供应商有利益关系的专家
		// For example, 3 related experts give a "not in" filter over those 3 ids and a description
		// that reports 3.
		if (expertIds.size() > 0) {
			QFilter qfilters = new QFilter("id", "not in", expertIds);//排除掉与供应商有利益关系的专家
			qfilterMap.put("qfilter", qfilters);
			String description = String.format(ResManager.loadKDString("排除与供应商有利益关系的%1$s个专家。", "PdsExpertFilterByExpertSupplier_0", "scm-pds-common", new Object[0]), expertIds.size());
			qfilterMap.put("description", description);
		}

		return qfilterMap;
	}

}
