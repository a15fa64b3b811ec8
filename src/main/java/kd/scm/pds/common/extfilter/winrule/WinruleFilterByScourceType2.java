/*
 * Limits win rules to the highest-overall-score rule for bidding and scheme-award sourcing types.
 * A zero source type id returns null instead of a filter map.
 */
package kd.scm.pds.common.extfilter.winrule;

import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.enums.WinRuleEnums;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 *<li>名称：招标方案尹选规则过滤
 */
public class WinruleFilterByScourceType2 implements IExtFilterPlugin<ExtFilterContext> {

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		long sourceTypeId = ExtFilterUtils.getSourceTypeIdFromContext(context);
		if (sourceTypeId ==0L) {
			return null;
		}
		// Other sourcing types leave qfilter null when calling getQFilterMap.
		QFilter qfilter = null;
		Set<Long> sourceTypeSet = PdsCommonUtils.buildSet(SourceTypeEnums.BID.getId(),SourceTypeEnums.BID2.getId(),
				SourceTypeEnums.BID3.getId(),SourceTypeEnums.BID4.getId(),SourceTypeEnums.SCHEME_AWARD.getId(),SourceTypeEnums.SCHEME_AWARD2.getId());
		if (sourceTypeSet.contains(sourceTypeId)) {
			// This is the opposite test to the enquiry-type filter, which excludes the same rule
			// number.
			qfilter = new QFilter("number", "=", WinRuleEnums.OVERALL_SCORE_HIGHT.getValue());
		}		
		return getQFilterMap(qfilter, null);
	}	
}
