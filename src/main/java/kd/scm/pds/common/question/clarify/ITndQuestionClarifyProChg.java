package kd.scm.pds.common.question.clarify;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 供应商澄清值改变（扩展点编码为接口简称）
 */
public interface ITndQuestionClarifyProChg extends IPdsQuestionHandler {

}
