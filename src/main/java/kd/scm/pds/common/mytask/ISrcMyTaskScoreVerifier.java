/*
 * Plug-in contract with a single process step over a SrcMyTaskContext.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 执行评分事务验证
 */
public interface ISrcMyTaskScoreVerifier extends Serializable {

    void process(SrcMyTaskContext context);
}
