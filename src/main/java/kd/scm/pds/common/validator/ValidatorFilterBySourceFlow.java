/*
 * Extension filter that limits validator configurations to those matching the bill's source flow,
 * read from its srctype field.
 */
package kd.scm.pds.common.validator;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

public class ValidatorFilterBySourceFlow implements IExtFilterPlugin<ExtFilterContext> {
    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
    	DynamicObject sourceFlowObj = ExtFilterUtils.getBaseObjFromBillObj(context.getProjectObj(), "srctype");
        // A bill without a source flow adds no condition.
        if (null == sourceFlowObj) {
            return null;
        }
        // The filter is built on the multi-value srctype field for the primary key of the bill's
        // source flow, with no description.
        QFilter qfilter = ExtFilterUtils.getMultiBaseDataFilter("srctype", SrmCommonUtil.getPkValue(sourceFlowObj));
        return getQFilterMap(qfilter, null);
    }
}
