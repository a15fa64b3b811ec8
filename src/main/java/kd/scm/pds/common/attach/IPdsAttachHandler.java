package kd.scm.pds.common.attach;

import java.io.Serializable;

/**
 * 附件获取接口，扩展点编码由调用方指定（PdsAttachContext.interfaceName）
 */
public interface IPdsAttachHandler extends Serializable {

    /**
     * Fills the context's attachments.
     */
    void buildAttachments(PdsAttachContext context);
}
