/*
 * Builds and saves one new pds_bizoperatelog record from the view's custom parameter map, the
 * reason typed on the form, the current time and the current user. It runs through an
 * ExtPluginContext when the confirm operation completes. Because saveBizOperateLog is protected, a
 * subclass can override it to change which fields are written.
 */
package kd.scm.pds.common.bizop;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 业务操作日志保存
 */
public class PdsBizOperateLogSave implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        saveBizOperateLog(context);
    }

    /**
     * 保存业务操作日志记录
     *
     * @param context 扩展插件上下文
     */
    protected void saveBizOperateLog(ExtPluginContext context) {
        Map<String, Object> paramMap = PdsCommonUtils.getCustomParamMap(context.getView());
        DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject("pds_bizoperatelog");
        logObj.set("project", paramMap.get("project"));
        // Suppliers are optional: without the key no supplier is set; when present, the value is
        // taken as a list of ids and duplicates collapse in the HashSet.
        if (null != paramMap.get("supplier")) {
            List<Long> supplierIds = (List<Long>) paramMap.get("supplier");
            MultiBasedataUtils.setMultiBasedataForBillObj(logObj, new HashSet<>(supplierIds), "supplier");
        }
        logObj.set("optype", paramMap.get("optype"));
        // Only reason comes from the form model; the other business fields are copied from the
        // caller's parameters as passed.
        logObj.set("reason", context.getView().getModel().getValue("reason"));
        logObj.set("billid", paramMap.get("billid"));
        logObj.set("entitykey", paramMap.get("entitykey"));
        logObj.set("opkey", paramMap.get("opkey"));
        logObj.set("createtime", TimeServiceHelper.now());
        logObj.set("creator", RequestContext.get().getCurrUserId());
        PdsCommonUtils.saveDynamicObjects(logObj);
    }

}
