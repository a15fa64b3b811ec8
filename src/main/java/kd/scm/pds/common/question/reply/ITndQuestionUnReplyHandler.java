package kd.scm.pds.common.question.reply;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 供应商未答复处理（扩展点编码为接口简称）
 */
public interface ITndQuestionUnReplyHandler extends IPdsQuestionHandler {

}
