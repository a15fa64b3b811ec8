package kd.scm.pds.common.defaulthandle;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;

/**
 * Picks default configs by the bill and the component they are set up for: the params entitykey
 * and compkey that PdsDefaultConfigUtil.getCompDefatultConfig passes.
 */
public class DefaultCfgFilterByComponent implements IFileSchemeFilter {

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext ctx) {
		Map<String, Object> paramMap = ctx.getParamMap();
		QFilter qfilter = new QFilter("entitykey", "=", paramMap.get("entitykey"));
		qfilter.and("compkey", "=", paramMap.get("compkey"));
		return getQFilterMap(qfilter, null);
	}
}
