package kd.scm.pds.common.expertfilter.schemefilter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.supplierfilter.SupplierFilterUtils;

/**
 * 专家方案工具类
 */
public class ExpertSchemeUtils {

    /**
     * The condition that selects the usable src_expertscheme rows for the view: audited, enabled
     * and, when the view's project has a source type, made for that source type (a scheme with no
     * source type fits every project). Returns null when there is no view.
     */
    public static QFilter getSchemeFilter(IFormView view) {
        if (null == view) {
            return null;
        }
        ExpertSchemeContext context = new ExpertSchemeContext();
        context.setView(view);
        SupplierFilterUtils.setProjectObj(context);
        if (null == context.getProjectObj()) {
            context.setProjectObj(getToolProjectObj(view));
        }

        QFilter qfilter = new QFilter("status", "=", BillStatusEnum.AUDIT.getVal()).and("enable", "=", "1");
        DynamicObject sourceTypeObj = ExtFilterUtils.getBaseObjFromBillObj(context.getProjectObj(), "sourcetype");
        if (null != sourceTypeObj) {
            qfilter.and(ExtFilterUtils.getMultiBaseDataFilter("sourcetype", SrmCommonUtil.getPkValue(sourceTypeObj)));
        }
        return qfilter;
    }

    /**
     * The project the selection tool holds in its own "project" field, or null.
     */
    private static DynamicObject getToolProjectObj(IFormView view) {
        DynamicObject toolObj = view.getModel().getDataEntity();
        if (null == toolObj.getDynamicObjectType().getProperty("project")) {
            return null;
        }
        return toolObj.getDynamicObject("project");
    }
}
