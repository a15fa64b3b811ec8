/*
 * Plug-in contract with a single process step over a SrcMyTaskContext.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 我的任务待办操作
 */
public interface ISrcMyTaskOperationHandler extends Serializable {

    void process(SrcMyTaskContext context);
}
