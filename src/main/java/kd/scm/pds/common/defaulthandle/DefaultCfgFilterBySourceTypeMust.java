/*
 * Builds a sourcetype filter for default configurations, like the plain source-type filter but
 * always returning one unless there is no project object. When the value is missing or its read
 * throws, pk 0 is used, so only configurations whose multi-select sourcetype contains 0 qualify.
 * The description then ends in an empty name. Filter and description go to getQFilterMap.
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

public class DefaultCfgFilterBySourceTypeMust  implements IFileSchemeFilter{

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(DefaultCfgFilterBySourceTypeMust.class);	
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
				sourceTypeObj = projectObj.getDynamicObject("project.sourcetype");
			}else {
				sourceTypeObj = projectObj.getDynamicObject("sourcetype");
			}
		} catch (Exception e) {
			
			log.error("###getQFilter:"+e.getMessage());
		}
    	// 寻源方式为空时按0过滤，只显示寻源方式一致的默认配置
    	long sourceTypeId = 0;
    	String sourceTypeName = "";
    	// Without a reference the defaults stay 0 and "", so the filter still runs and the
    	// description is just the prefix.
    	if(null != sourceTypeObj) {
    		sourceTypeId = SrmCommonUtil.getPkValue(sourceTypeObj);
    		sourceTypeName = sourceTypeObj.getString("name");
    	}
   
    	/** 多选基础资料过滤 :这里要注意多选基础资料要做特殊处理,应该使用指定的方法*/
    	QFilter qfilter = ExtFilterUtils.getMultiBaseDataFilter("sourcetype", sourceTypeId);
    	
    	StringBuilder description = new StringBuilder(ResManager.loadKDString("寻源方式为：", "DefaultCfgFilterBySourceTypeMust_0","scm-pds-common",new Object[0]));
    	description.append(sourceTypeName);
			
    	return getQFilterMap(qfilter, description);
	
	}

}
