/*
 * Plug-in contract: implementations act on a shared SrcMyTaskContext through process.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 评标关闭业务处理
 */
public interface ISrcMyTaskTerminateHandler extends Serializable {

    void process(SrcMyTaskContext context);
}
