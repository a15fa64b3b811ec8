/*
 * Plug-in contract: implementations act on a shared SrcMyTaskContext through process.
 */
package kd.scm.pds.common.mytask;

import java.io.Serializable;

/**
 * 通知评委签到业务处理
 */
public interface ISrcMyTaskSigninHandler extends Serializable {

    void process(SrcMyTaskContext context);
}
