/*
 * Excludes experts whose pause period on the expert record itself overlaps the query window. The
 * window comes from the datefrom and dateto parameters and defaults to the current time. Matching
 * experts are returned as an "id not in" filter with an empty description. When none match, the
 * initialized map is returned unchanged.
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
import kd.scm.pds.common.expertfilter.selecttool.ExpertContext;
import kd.scm.pds.common.extfilter.PdsQFilterHelper;

/**
 * 暂停评审
 */
public class PdsExpertFilterByPausePeriod implements IExpertFilter{
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExpertContext context) {
		Map<String, Object> qfilterMap = PdsQFilterHelper.initQFilterMap();
		Date currentDate = TimeServiceHelper.now();

		Date datefrom = ExpertFilterUtils.getDateFromContext(context, "datefrom", currentDate);
		Date dateto = ExpertFilterUtils.getDateFromContext(context, "dateto", currentDate);

		// An expert is excluded when a pause range overlaps the evaluation window. With a range, a pause
		// covering the end date also excludes the expert.
		QFilter qfilter = new QFilter("pausefrom", "<=", dateto);
		qfilter.and("pauseto", ">=", datefrom);
		if (!dateto.equals(datefrom)) {
			QFilter qfilter2 = new QFilter("pausefrom", "<=", dateto);
			qfilter2.and("pauseto", ">=", dateto);
			qfilter.or(qfilter2);
		}
		// For example, a window from the 5th to the 8th and a pause from the 1st to the 6th give
		// pausefrom <= 8 and pauseto >= 5, so that expert is excluded.
		DynamicObjectCollection rows = QueryServiceHelper.query("src_expert", "id",qfilter.toArray());
		// No paused expert means no filter is added.
		if (rows.size() == 0) {
			return qfilterMap;
		} else {
			Set<Long> idSet = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
			QFilter expertFilters = new QFilter("id", "not in", idSet);
			qfilterMap.put("qfilter", expertFilters);
			String description = "";
			qfilterMap.put("description", description);
			return qfilterMap;
		}
	}
}
