/*
 * Builds a default-configuration filter from the srctype reference on the context's project
 * object, read through "project." or directly depending on entity type. It returns null when there
 * is no object, no value, or the read throws. The multi-select base-data helper matches the pk,
 * and no description is passed.
 */
package kd.scm.pds.common.defaulthandle;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class DefaultCfgFilterBySourceFlow implements IFileSchemeFilter{

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(DefaultCfgFilterBySourceFlow.class);	

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext ctx) {

 
		DynamicObject projectObj = ctx.getProjectObj(); 
		if(projectObj == null) {
			return null;
		}
    	
    	DynamicObject sourceFlowObj = null;
    	try {
    		//判断是否立项，取立项中的寻源方式，如果是立项就看本单单据上有没有该字段
			if(PdsCommonUtils.isNotProjectBill(projectObj.getDataEntityType().getName())) {
				// A failing read here is only logged and then ends in the null return below.
				sourceFlowObj = projectObj.getDynamicObject("project.srctype");
			}else {
				sourceFlowObj = projectObj.getDynamicObject("srctype");
			}
		} catch (Exception e) {
			
			log.error("###getQFilter:"+e.getMessage());
		}
    	if(null == sourceFlowObj) {
    		return null;
    	}
   
    	/** 多选基础资料过滤 :这里要注意多选基础资料要做特殊处理,应该使用指定的方法*/
    	QFilter qfilter = ExtFilterUtils.getMultiBaseDataFilter("srctype", SrmCommonUtil.getPkValue(sourceFlowObj));

		// A null description is passed because this filter supplies no text for display.
		return getQFilterMap(qfilter, null);
	}
}
