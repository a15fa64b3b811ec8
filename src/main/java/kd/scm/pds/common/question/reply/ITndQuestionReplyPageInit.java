package kd.scm.pds.common.question.reply;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 供应商答复页面初始化（扩展点编码为接口简称）
 */
public interface ITndQuestionReplyPageInit extends IPdsQuestionHandler {

}
