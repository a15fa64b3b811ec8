/*
 * Plug-in contract with a single process step over a SrcMyTaskContext.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 通知参与评委业务处理
 */
public interface ISrcMyTaskNotifyHandler extends Serializable {

    void process(SrcMyTaskContext context);
}
