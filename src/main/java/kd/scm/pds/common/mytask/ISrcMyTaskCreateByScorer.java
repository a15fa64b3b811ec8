/*
 * Plug-in contract: implementations act on a shared SrcMyTaskContext through process.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 按评委创建我的任务
 */
public interface ISrcMyTaskCreateByScorer extends Serializable {

    void process(SrcMyTaskContext context);
}
