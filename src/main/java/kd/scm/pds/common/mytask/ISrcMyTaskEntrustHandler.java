/*
 * Plug-in contract with a single process step over a SrcMyTaskContext.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 托管参与评标业务处理
 */
public interface ISrcMyTaskEntrustHandler extends Serializable {

    void process(SrcMyTaskContext context);
}
