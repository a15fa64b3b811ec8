/*
 * Plug-ins that PdsMessageFacade.initPage runs, in their registered order, on one context.
 */
package kd.scm.pds.common.message;

import java.io.Serializable;

/**
 * 消息页面初始化接口
 */
public interface IPdsMessageInitPage extends Serializable {

    void process(PdsMessageContext context);
}
