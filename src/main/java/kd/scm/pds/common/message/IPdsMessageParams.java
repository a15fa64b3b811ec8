/*
 * Plug-ins that PdsMessageFacade.buildParams runs in order, all sharing one context.
 */
package kd.scm.pds.common.message;

import java.io.Serializable;

/**
 * 消息参数构建接口
 */
public interface IPdsMessageParams extends Serializable {

    void process(PdsMessageContext context);
}
