/*
 * Extension filter that limits validator configurations to those matching the bill's source type,
 * read from its sourcetype field.
 */
package kd.scm.pds.common.validator;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

public class ValidatorFilterBySourceType implements IExtFilterPlugin<ExtFilterContext> {

    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        DynamicObject sourceTypeObj = ExtFilterUtils.getBaseObjFromBillObj(context.getProjectObj(), "sourcetype");
        // A bill without a source type adds no condition.
        if (null == sourceTypeObj) {
            return null;
        }
        // The filter is built on the multi-value sourcetype field for the primary key of the
        // bill's source type, with no description.
        QFilter qfilter = ExtFilterUtils.getMultiBaseDataFilter("sourcetype", SrmCommonUtil.getPkValue(sourceTypeObj));
        return getQFilterMap(qfilter, null);
    }
}
