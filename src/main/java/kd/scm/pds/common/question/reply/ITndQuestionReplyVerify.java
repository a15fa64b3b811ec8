package kd.scm.pds.common.question.reply;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 供应商答复选择校验（扩展点编码为接口简称）
 */
public interface ITndQuestionReplyVerify extends IPdsQuestionHandler {

}
