/*
 * Drives the dialog where a user enters the reason for a business operation. After new data is
 * created, it runs the PdsBizOperateLogInit handler to fill the form from caller parameters. The
 * confirm operation is cancelled with a tip while reason is blank. Once confirm completes, the
 * PdsBizOperateLogSave handler writes the log record and the string succed is returned to the
 * parent view. Both handlers are resolved through ExtPluginFactory by simple class name and reach
 * this view through an ExtPluginContext.
 */
package kd.scm.pds.common.bizop;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

/**
 * 业务操作原因录入动作
 */
public class PdsBizOperateLogPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        initBaseInfo();
    }


    /**
     * 初始化基本信息
     */
    private void initBaseInfo() {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        // The handler is resolved by its simple class name, so renaming PdsBizOperateLogInit
        // changes the key ExtPluginFactory receives.
        ExtPluginFactory.executeExtplugin(PdsBizOperateLogInit.class.getSimpleName(), context, false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "confirm":
                // Cancelling here stops the confirm operation, so the save in afterDoOperation is
                // not reached while reason is empty.
                if (StringUtils.isBlank(getModel().getValue("reason"))) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u586b\u5199\u4e1a\u52a1\u64cd\u4f5c\u539f\u56e0\u3002", "PdsBizOperateLogPlugin_0", "scm-pds-common", new Object[0]));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "confirm":
                // The record is saved before data is returned, so the parent receives succed only
                // after the save call has returned.
                saveBizOperateLog();
                this.getView().returnDataToParent("succed");
                break;
            default:
                break;
        }
    }

    /**
     * 保存业务操作日志记录
     */
    private void saveBizOperateLog() {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        ExtPluginFactory.executeExtplugin(PdsBizOperateLogSave.class.getSimpleName(), context, false);
    }
}
