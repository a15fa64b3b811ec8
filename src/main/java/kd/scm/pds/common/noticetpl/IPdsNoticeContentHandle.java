package kd.scm.pds.common.noticetpl;

import java.io.Serializable;

import kd.scm.pds.common.noticetpl.context.PdsNoticeContentContext;

/**
 * 通知模板占位符替换接口
 */
public interface IPdsNoticeContentHandle extends Serializable {

    /**
     * Returns the context's content with the "{entityKey$field}" placeholders of its current
     * entity replaced by the values of its data object.
     */
    String handle(PdsNoticeContentContext contentContext);
}
