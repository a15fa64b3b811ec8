/*
 * Extension filter plugin that limits base-data choices to those linked to the context's project;
 * with no project it returns null and adds no filter.
 */
package kd.scm.pds.common.schemefilter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

public class SrcSchemeFilterByProject implements IExtFilterPlugin<ExtFilterContext> {

    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        DynamicObject projectObj = context.getProjectObj();
        if(projectObj == null) {
            return null;
        }
        QFilter qfilter = ExtFilterUtils.getMultiBaseDataFilter("project", SrmCommonUtil.getPkValue(projectObj));
        // Schemes are further limited to those whose projectid is zero or null, on top of the
        // project condition.
        if("src_scheme".equals(context.getBaseDataType())) {
            QFilter proFilter = new QFilter("projectid", "=", 0L);
            proFilter.or("projectid", "is null", 0L);
            qfilter.and(proFilter);
        }
        return getQFilterMap(qfilter,null);
    }

}
