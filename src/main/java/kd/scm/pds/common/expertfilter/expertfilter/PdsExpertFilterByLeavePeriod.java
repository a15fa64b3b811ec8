/*
 * Excludes experts who have audited leave overlapping the query window. The window comes from the
 * datefrom and dateto parameters and defaults to the current time. Leave records that start in the
 * window, end in it or cover it are read from src_expertleave, and their experts are returned as
 * an "id not in" filter with an empty description. When no leave matches, the initialized map is
 * returned and no expert is excluded.
 */
package kd.scm.pds.common.expertfilter.expertfilter;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.expertfilter.selecttool.ExpertContext;
import kd.scm.pds.common.extfilter.PdsQFilterHelper;

/**
 * 专家休假过滤
 */
public class PdsExpertFilterByLeavePeriod implements IExpertFilter{
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExpertContext context) {
		Map<String, Object> qfilterMap = PdsQFilterHelper.initQFilterMap();
		Date currentDate = TimeServiceHelper.now();
		Date datefrom = ExpertFilterUtils.getDateFromContext(context, "datefrom", currentDate);
		Date dateto = ExpertFilterUtils.getDateFromContext(context, "dateto", currentDate);

		// Only audited leave records count.
		QFilter qfilters = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
		//开始日期在查询时间段内
		QFilter fromFilters = new QFilter("datefrom", ">=", datefrom);
		fromFilters.and("datefrom", "<=", dateto);
		//休假覆盖整个查询时间段
		QFilter coverFilters = new QFilter("datefrom", "<=", datefrom);
		coverFilters.and("dateto", ">=", dateto);
		//判断结束日期跟开始日期是否不相等
		if (!dateto.equals(datefrom)) {
			//结束日期在查询时间段内，
			QFilter toFilters = new QFilter("dateto", ">=", datefrom);
			toFilters.and("dateto", "<=", dateto);
			// For a window of the 1st to the 10th, leave from the 28th of the prior month to the
			// 3rd is caught by the end-date filter, and leave from the 5th to the 20th by the
			// start-date filter.
			qfilters.and(fromFilters.or(toFilters).or(coverFilters));

		} else {
			// With a single-day window, any leave that ends on or after that day and started on or
			// before it already matches the cover filter, so no end-date filter is needed.
			qfilters.and(fromFilters.or(coverFilters));
		}

		// Defaults are the current time, so with no dates in the parameters this checks leave
		// in effect now.
		DynamicObjectCollection rows = QueryServiceHelper.query("src_expertleave", "expert.id", qfilters.toArray());
		if (rows.size() == 0) {
			return qfilterMap;
		} else {
			// The set removes repeats for experts who have several leave records.
			Set<Long> idSet = rows.stream().map(e -> e.getLong("expert.id")).collect(Collectors.toSet());
			QFilter expertFilters = new QFilter("id", "not in", idSet);
			qfilterMap.put("qfilter", expertFilters);
			String description = "";
			qfilterMap.put("description", description);
			return qfilterMap;
		}
	}

}
