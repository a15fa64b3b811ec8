/*
 * Plug-in contract: implementations act on a shared SrcMyTaskContext through process.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 通知供应商澄疑业务处理
 */
public interface ISrcMyTaskClarifyHandler extends Serializable {

    void process(SrcMyTaskContext context);
}
