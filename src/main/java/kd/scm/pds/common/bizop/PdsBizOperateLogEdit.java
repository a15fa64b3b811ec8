/*
 * Form plugin that, before data binding, hides the supplier and bizuser fields whenever the form
 * is opened under app id tnd or is the tnd_bizoperatelog entity.
 */
package kd.scm.pds.common.bizop;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * 业务操作日志编辑页面插件
 */
public class PdsBizOperateLogEdit extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        //应用为tnd或为tnd业务操作日志页面时，隐藏供应商和操作人字段
        String appId = this.getView().getFormShowParameter().getAppId();
        if (StringUtils.equals(appId, "tnd") || "tnd_bizoperatelog".equals(this.getView().getEntityId())) {
            this.getView().setVisible(Boolean.FALSE, "supplier", "bizuser");
        }
    }
}
