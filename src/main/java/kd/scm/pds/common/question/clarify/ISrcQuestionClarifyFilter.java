package kd.scm.pds.common.question.clarify;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 采购方澄清F7过滤（扩展点编码为接口简称）
 */
public interface ISrcQuestionClarifyFilter extends IPdsQuestionHandler {

}
