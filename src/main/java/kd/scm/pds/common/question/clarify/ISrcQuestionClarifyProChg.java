package kd.scm.pds.common.question.clarify;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 采购方澄清值改变（扩展点编码为接口简称）
 */
public interface ISrcQuestionClarifyProChg extends IPdsQuestionHandler {

}
