package kd.scm.pds.common.question.reply;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 采购方答复页面初始化（扩展点编码为接口简称）
 */
public interface ISrcQuestionReplyPageInit extends IPdsQuestionHandler {

}
