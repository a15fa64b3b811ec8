/*
 * Narrows a document filter scheme to records whose srctype matches the source flow on the current
 * project. It returns null, meaning no filter, when the context has no project or the project's
 * srctype is missing, not basedata, or empty.
 */
package kd.scm.pds.common.archive.schemefilter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

/**
 * 文档过滤方案-根据来源流程
 * 
 */
public class FileSchemeFilterBySourceFlow implements IFileSchemeFilter {
    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        QFilter qfilter;
        // 获取项目
        DynamicObject projectObj = context.getProjectObj();

        if (projectObj == null) {
            return null;
        }

        // 根据项目获取来源流程
        DynamicObject sourceFlowObj = null;
        // Checking the property first avoids reading srctype from project types that lack it or
        // hold it as a non-basedata field.
        DynamicProperty property = projectObj.getDynamicObjectType().getProperty("srctype");
        if (null != property && property instanceof BasedataProp) {
            sourceFlowObj = projectObj.getDynamicObject("srctype");
        }
        if (null == sourceFlowObj) {
            return null;
        }

        qfilter = ExtFilterUtils.getMultiBaseDataFilter("srctype", SrmCommonUtil.getPkValue(sourceFlowObj));

        return getQFilterMap(qfilter, null);
    }

}
