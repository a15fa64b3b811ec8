package kd.scm.pds.common.noticetpl;

import kd.scm.pds.common.extplugin.ExtPluginFactory;

/**
 * 通知模板内容构造插件工厂
 */
public class PdsNoticeTplFactory {

    /**
     * The plugin registered under "IPdsNoticeInterface", else the standard PdsNoticeContentStand.
     * Instances are pooled, so they must not keep state between calls.
     */
    public static IPdsNoticeInterface getPdsNoticePluginInstance(PdsNoticeTplContext noticeTplContext) {
        return ExtPluginFactory.getInstance().getExtPluginInstanceSingle(IPdsNoticeInterface.class.getSimpleName(),
                PdsNoticeContentStand.class.getName());
    }
}
