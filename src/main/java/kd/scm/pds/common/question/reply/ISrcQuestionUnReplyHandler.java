package kd.scm.pds.common.question.reply;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 采购方未答复处理（扩展点编码为接口简称）
 */
public interface ISrcQuestionUnReplyHandler extends IPdsQuestionHandler {

}
