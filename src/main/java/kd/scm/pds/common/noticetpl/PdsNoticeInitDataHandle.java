package kd.scm.pds.common.noticetpl;

/**
 * 标准通知模板数据初始化：未注册扩展插件时使用
 */
public class PdsNoticeInitDataHandle implements IPdsNoticeTplInitDataHandle {

    /**
     * The standard content reads everything from the context's bill and its components when it
     * replaces the placeholders, so there is nothing to prepare here.
     */
    @Override
    public void initData(PdsNoticeTplContext noticeTplContext) {
    }
}
