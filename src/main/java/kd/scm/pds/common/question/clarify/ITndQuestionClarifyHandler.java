package kd.scm.pds.common.question.clarify;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 供应商澄清操作处理（扩展点编码为接口简称）
 */
public interface ITndQuestionClarifyHandler extends IPdsQuestionHandler {

}
