/*
 * Plug-in contract with a single process step over a SrcMyTaskContext.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 按引用创建我的任务
 */
public interface ISrcMyTaskCreateByReference extends Serializable {

    void process(SrcMyTaskContext context);
}
