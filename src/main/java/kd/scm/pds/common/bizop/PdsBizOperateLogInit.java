/*
 * Extension handler that fills the business operation log form from the custom parameters the
 * caller passed when opening it. It runs by name from PdsBizOperateLogPlugin after new data is
 * created. It reads the same parameter keys that PdsBizOperateLogSave later copies into the saved
 * log record, so both must agree on those keys.
 */
package kd.scm.pds.common.bizop;

import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 业务操作日志编辑页面基础资料初始化
 *
 */
public class PdsBizOperateLogInit implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        initBaseInfo(context);
    }

    private void initBaseInfo(ExtPluginContext context) {
        Label opType = context.getView().getControl("optype");
        // The optype label shows the passed optype parameter; the second argument to object2String
        // is a localized text from the scm-pds-common resources.
        opType.setText(PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(context.getView(), "optype")
                , ResManager.loadKDString("\u4e1a\u52a1\u64cd\u4f5c", "PdsBizOperateLogInit_0", "scm-pds-common", new Object[0])));
        context.getView().getModel().setValue("description", PdsCommonUtils.getCustomParamValue(context.getView(), "description"));
        context.getView().getModel().setValue("project", PdsCommonUtils.getCustomParamValue(context.getView(), "project"));
        // The supplier parameter is taken as a list of supplier ids; duplicates collapse when it
        // is copied into a HashSet, and a null or empty list leaves the multi-select field
        // untouched.
        List<Long> supplierIds = (List<Long>) PdsCommonUtils.getCustomParamValue(context.getView(), "supplier");
        // 供应商
        if (null != supplierIds && supplierIds.size() > 0) {
            MultiBasedataUtils.setMultiBasedataForModel(context.getView().getModel(), new HashSet<>(supplierIds), "supplier");
        }
    }

}
