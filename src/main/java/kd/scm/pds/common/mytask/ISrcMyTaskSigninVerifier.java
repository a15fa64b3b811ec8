/*
 * Plug-in contract with a single process step over a SrcMyTaskContext.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 通知评委签到事务验证
 */
public interface ISrcMyTaskSigninVerifier extends Serializable {

    void process(SrcMyTaskContext context);
}
