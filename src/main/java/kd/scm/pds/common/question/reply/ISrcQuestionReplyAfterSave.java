package kd.scm.pds.common.question.reply;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 采购方答复保存后（扩展点编码为接口简称）
 */
public interface ISrcQuestionReplyAfterSave extends IPdsQuestionHandler {

}
