/*
 * Plug-in contract: implementations act on a shared SrcMyTaskContext through process.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 托管参与评标事务验证
 */
public interface ISrcMyTaskEntrustVerifier extends Serializable {

    void process(SrcMyTaskContext context);
}
