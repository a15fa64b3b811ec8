package kd.scm.pds.common.question.clarify;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 供应商澄清页面初始化（扩展点编码为接口简称）
 */
public interface ITndQuestionClarifyPageInit extends IPdsQuestionHandler {

}
