/*
 * Plug-in contract: implementations act on a shared SrcMyTaskContext through process.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 执行评分业务处理
 */
public interface ISrcMyTaskScoreHandler extends Serializable {

    void process(SrcMyTaskContext context);
}
