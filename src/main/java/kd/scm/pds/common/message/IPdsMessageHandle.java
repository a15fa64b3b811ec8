/*
 * Plug-ins that PdsMessageFacade.setTplValue runs after it sets the context's bizType, sendType
 * and lettersType.
 */
package kd.scm.pds.common.message;

import java.io.Serializable;

/**
 * 消息默认值处理接口（设置模板等）
 */
public interface IPdsMessageHandle extends Serializable {

    void process(PdsMessageContext context);
}
