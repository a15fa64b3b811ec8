/*
 * Keeps records whose amount or tax amount lies between zero and the project's amounts. It takes
 * the two amounts from the parameter map when both are supplied, and otherwise from the project's
 * base information.
 */
package kd.scm.pds.common.extfilter.comfilter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;

/**
 *<li>名称：采购金额过滤
 *<li>说明：根据两个金额封装成一个过滤条件，来对字段amount,taxamount进行匹配过滤
 */
 
public class ExtFilterByPurAmount implements IFileSchemeFilter{ 
	
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String,Object> getQFilter(ExtFilterContext context) {
		Map<String,BigDecimal> amountMap = getProjectAmount(context);
		if(null==amountMap) {
			return null;
		}
		// A record passes if either range matches. For example, with amount 1000 and taxamount
		// 1130, a row with amount 1200 and taxamount 1100 passes through the tax branch.
		QFilter amountFilter1=new QFilter("amount",">=",BigDecimal.ZERO).and("amount","<=",amountMap.get("amount"));
		QFilter amountFilter2=new QFilter("taxamount",">=",BigDecimal.ZERO).and("taxamount","<=",amountMap.get("taxamount"));
		QFilter qfilter=amountFilter1.or(amountFilter2);
		return getQFilterMap(qfilter,null);
	}
	
	/**
	 * Returns a two-entry map keyed "amount" and "taxamount". It returns null when the parameters
	 * are incomplete and the project base record is not found.
	 */
	public Map<String,BigDecimal> getProjectAmount(ExtFilterContext context) {
		BigDecimal amount = BigDecimal.ZERO;
		BigDecimal taxAmount = BigDecimal.ZERO;
		Object amountObj = context.getParamMap().get("amount");
		Object taxAmountObj = context.getParamMap().get("taxamount");
		
		// Both parameters must be present and must be BigDecimal instances for the cast. If only
		// one is given, both values come from the query.
		if (null!=amountObj && null != taxAmountObj ) {
			amount = (BigDecimal)amountObj;
			taxAmount = (BigDecimal)taxAmountObj;
		}
		else {
			QFilter qfilter =  new QFilter("id", "=", SrmCommonUtil.getPkValue(context.getProjectObj()));
			// The base record is looked up by the project's primary key, and only the scene
			// amounts are read.
			DynamicObject baseInfoObj = QueryServiceHelper.queryOne("src_project_base", "sceneamount,scenetaxamount", qfilter.toArray());
			if(null==baseInfoObj) {
				return null;
			}
			amount = baseInfoObj.getBigDecimal("sceneamount");
			taxAmount = baseInfoObj.getBigDecimal("scenetaxamount");
		}
		Map<String,BigDecimal> amountMap=new HashMap<>(2);		
		amountMap.put("amount", amount);
		amountMap.put("taxamount", taxAmount);
		return amountMap;								
	}
}
