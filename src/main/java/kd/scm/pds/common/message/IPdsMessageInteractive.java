/*
 * Plug-ins run by both beforeF7Select and propertyChanged, each event under its own registration
 * key.
 */
package kd.scm.pds.common.message;

import java.io.Serializable;

/**
 * 消息页面交互接口（F7、值改变）
 */
public interface IPdsMessageInteractive extends Serializable {

    void process(PdsMessageContext context);
}
