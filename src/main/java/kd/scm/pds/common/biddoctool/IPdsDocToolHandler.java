/*
 * Handler contract: each implementation processes one shared PdsDocToolContext passed in by its
 * caller.
 */
package kd.scm.pds.common.biddoctool;

import java.io.Serializable;

/**
 * 标书编制工具处理接口
 */
public interface IPdsDocToolHandler extends Serializable {

    void process(PdsDocToolContext context);
}
