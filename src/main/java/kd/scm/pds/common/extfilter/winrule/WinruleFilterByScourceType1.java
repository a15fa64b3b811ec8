/*
 * Excludes the highest-overall-score win rule for enquiry, negotiation, consultation and
 * comparison sourcing types. A zero source type id from the context gives null instead of a filter
 * map.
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
 *<li>名称：询价方式尹选规则过滤
 *<li>说明：询价方式的任选过滤规则是不能有综合评分最高智
 */
public class WinruleFilterByScourceType1 implements IExtFilterPlugin<ExtFilterContext> {

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		long sourceTypeId = ExtFilterUtils.getSourceTypeIdFromContext(context);
		if (sourceTypeId==0L) {
			return null;
		}
		// For sourcing types outside the set, qfilter stays null and is passed on as null.
		QFilter qfilter = null;
		// These six enquiry-style type ids share the same rule. A type added to this group must be
		// listed here.
		Set<Long> sourceTypeSet = PdsCommonUtils.buildSet(SourceTypeEnums.ENQUIRY.getId(),SourceTypeEnums.ENQUIRY2.getId(),SourceTypeEnums.ENQUIRY3.getId(),
				SourceTypeEnums.NEGOTIATE.getId(),SourceTypeEnums.CONSULT.getId(),SourceTypeEnums.COMPARE.getId());
		if (sourceTypeSet.contains(sourceTypeId)) {
			qfilter = new QFilter("number", "!=", WinRuleEnums.OVERALL_SCORE_HIGHT.getValue());
		}
		return getQFilterMap(qfilter, null);
	}	
}
