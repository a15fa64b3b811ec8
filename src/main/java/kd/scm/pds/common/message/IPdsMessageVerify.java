/*
 * Plug-ins that PdsMessageFacade.verify runs until one clears the context's isVerifyOk flag.
 */
package kd.scm.pds.common.message;

import java.io.Serializable;

/**
 * 消息发送前校验接口
 */
public interface IPdsMessageVerify extends Serializable {

    void process(PdsMessageContext context);
}
