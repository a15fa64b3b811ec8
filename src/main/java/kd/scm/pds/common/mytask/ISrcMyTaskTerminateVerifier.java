/*
 * Plug-in contract with a single process step over a SrcMyTaskContext.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 评标关闭事务验证
 */
public interface ISrcMyTaskTerminateVerifier extends Serializable {

    void process(SrcMyTaskContext context);
}
