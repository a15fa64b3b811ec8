/*
 * Plug-ins that PdsMessageFacade.send runs in order on the same context.
 */
package kd.scm.pds.common.message;

import java.io.Serializable;

/**
 * 消息发送接口
 */
public interface IPdsMessageSend extends Serializable {

    void process(PdsMessageContext context);
}
