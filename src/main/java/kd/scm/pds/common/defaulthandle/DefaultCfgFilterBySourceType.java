/*
 * Builds a default-configuration filter from the sourcetype reference on the context's project
 * object. Bills linked to a project are read through "project.", others directly. With no object,
 * no value, or a failing read it returns null. Otherwise it applies the multi-select base-data
 * filter on the pk and adds a localized description ending in the source type's name.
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
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class DefaultCfgFilterBySourceType implements IFileSchemeFilter{
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(DefaultCfgFilterBySourceType.class);	
	@Override
	public Map<String, Object> getQFilter(ExtFilterContext ctx) {

		DynamicObject projectObj = ctx.getProjectObj(); 
		if(projectObj == null) {
			return null;
		}
    	
    	DynamicObject sourceTypeObj = null;
    	try {
    		//判断是否立项，取立项中的寻源方式，如果是立项就看本单单据上有没有该字段
			if(PdsCommonUtils.isNotProjectBill(projectObj.getDataEntityType().getName())) {
				// An exception on either path is logged, leaves sourceTypeObj null, and so ends in
				// the null return below.
				sourceTypeObj = projectObj.getDynamicObject("project.sourcetype");
			}else {
				sourceTypeObj = projectObj.getDynamicObject("sourcetype");
			}
		} catch (Exception e) {
			
			log.error("###getQFilter:"+e.getMessage());
		}
    	if(null == sourceTypeObj) {
    		return null;
    	}
   
    	/** 多选基础资料过滤 :这里要注意多选基础资料要做特殊处理,应该使用指定的方法*/
    	QFilter qfilter = ExtFilterUtils.getMultiBaseDataFilter("sourcetype", SrmCommonUtil.getPkValue(sourceTypeObj));
    	
    	StringBuilder description = new StringBuilder(ResManager.loadKDString("寻源方式为：", "DefaultCfgFilterBySourceType_0","scm-pds-common",new Object[0]));
    	description.append(sourceTypeObj.getString("name"));
			
    	// The description is the localized prefix followed by the name field of the referenced
    	// record.
    	return getQFilterMap(qfilter, description);
	}

}
