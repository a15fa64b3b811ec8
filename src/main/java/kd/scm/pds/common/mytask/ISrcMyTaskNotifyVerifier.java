/*
 * Plug-in contract: implementations act on a shared SrcMyTaskContext through process.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 通知参与评委事务验证
 */
public interface ISrcMyTaskNotifyVerifier extends Serializable {

    void process(SrcMyTaskContext context);
}
