package kd.scm.pds.common.supplierscheme;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 供应商方案工具类
 */
public class SupplierSchemeUtils {

    /**
     * The condition that selects the usable src_supplierscheme rows for the view: audited, enabled
     * and matching every ISupplierScheme plug-in for the view's project. The plug-ins are the ones
     * registered under the number "ISupplierScheme", or SupplierSchemeSourceType when none is.
     * Returns null when there is no view or a plug-in reports failure.
     */
    public static QFilter getSchemeFilter(IFormView view) {
        if (null == view) {
            return null;
        }
        SupplierSchemeContext context = new SupplierSchemeContext();
        context.setView(view);
        context.setProjectObj(getProjectObj(view));

        List<ISupplierScheme> schemePlugins = ExtPluginFactory.getInstance().getExtPluginInstances(
                ISupplierScheme.class.getSimpleName(), SupplierSchemeSourceType.class.getName());
        for (ISupplierScheme schemePlugin : schemePlugins) {
            schemePlugin.buildQFilter(context);
        }
        if (!context.isSucced()) {
            return null;
        }

        QFilter qfilter = new QFilter("status", "=", BillStatusEnum.AUDIT.getVal()).and("enable", "=", "1");
        if (null != context.getQfilter()) {
            qfilter.and(context.getQfilter());
        }
        return qfilter;
    }

    /**
     * The project of the page that opened the selection tool, or else the project the tool holds
     * in its own "project" field.
     */
    private static DynamicObject getProjectObj(IFormView view) {
        DynamicObject projectObj = PdsCommonUtils.getProjectObj(view);
        if (null != projectObj) {
            return projectObj;
        }
        DynamicObject toolObj = view.getModel().getDataEntity();
        if (null == toolObj.getDynamicObjectType().getProperty("project")) {
            return null;
        }
        return toolObj.getDynamicObject("project");
    }
}
