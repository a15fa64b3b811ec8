package kd.scm.pds.common.noticetpl;

import java.io.Serializable;

/**
 * 通知模板内容构造接口
 */
public interface IPdsNoticeInterface extends Serializable {

    /**
     * Returns the template content of the context with its data placeholders filled in.
     */
    String decorateContent(PdsNoticeTplContext noticeTplContext);
}
