package kd.scm.pds.common.defaulthandle;

import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsDefaultConfigUtil;

/**
 * 标准默认值处理：未配置插件时使用
 */
public class PdsDefaultStandardHandle implements IDefaultHandle {

    @Override
    public void handle(DefaultHandleContext context) {
        if (null == context.getCompView() || null == context.getDefaultConfigObj()) {
            return;
        }
        // Sets the configured field values on the component, then records the config for this
        // bill, so later openings find the recorded id and do not apply the defaults again.
        PdsDefaultConfigUtil.setDefaultValue(context.getCompView(), context.getDefaultConfigObj());
        PdsDefaultConfigUtil.hasSetDefaultValue(context.getCompView(),
                PdsCommonUtils.object2Long(context.getDefaultConfigObj().getPkValue()));
    }
}
