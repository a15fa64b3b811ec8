/*
 * Plug-in contract with a single process step over a SrcMyTaskContext.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 通知供应商澄疑事务验证
 */
public interface ISrcMyTaskClarifyVerifier extends Serializable {

    void process(SrcMyTaskContext context);
}
