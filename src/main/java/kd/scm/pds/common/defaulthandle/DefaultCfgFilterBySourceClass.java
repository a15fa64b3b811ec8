/*
 * Builds a default-configuration filter from the source class recorded on the context's project
 * object. The value is read through the object's "project" reference or straight from the object,
 * depending on its entity type. Null comes back when there is no object, no value, or the read
 * throws. Otherwise the filter and a localized description go to getQFilterMap.
 */
package kd.scm.pds.common.defaulthandle;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.util.PdsCommonUtils;

public class DefaultCfgFilterBySourceClass implements IFileSchemeFilter{

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(DefaultCfgFilterBySourceClass.class);	
	
	@Override
	public Map<String, Object> getQFilter(ExtFilterContext ctx) {
		DynamicObject projectObj = ctx.getProjectObj(); 
		if(projectObj == null) {
			return null;
		}
    	
    	DynamicObject sourceClassObj = null;
    	try {
    		//判断是否立项，取立项中的寻源方式，如果是立项就看本单单据上有没有该字段
			if(PdsCommonUtils.isNotProjectBill(projectObj.getDataEntityType().getName())) {
				sourceClassObj = projectObj.getDynamicObject("project.sourceclass");
			}else {
				sourceClassObj = projectObj.getDynamicObject("sourceclass");
			}
		} catch (Exception e) {
			
			log.error("###getQFilter:"+e.getMessage());
		}
    	if(null == sourceClassObj) {
    		return null;
    	}
    	// 空或者等于寻源式方式
    	QFilter qfilter = new QFilter("sourceclass", "=",0L).or("sourceclass", "=", Long.valueOf(SrmCommonUtil.getPkValue(sourceClassObj)));
    	
    	StringBuilder description = new StringBuilder(ResManager.loadKDString("寻源方式类型为：", "DefaultCfgFilterBySourceClass_0","scm-pds-common",new Object[0]));
    	description.append(sourceClassObj.getString("name"));
    			
		// The filter keeps rows whose sourceclass is 0 or equals this pk, so pk 123 matches 0 or
		// 123.
		return getQFilterMap(qfilter, description);
	}

}
