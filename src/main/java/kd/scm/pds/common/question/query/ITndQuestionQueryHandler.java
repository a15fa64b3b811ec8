package kd.scm.pds.common.question.query;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 供应商问题操作处理（扩展点编码为接口简称）
 */
public interface ITndQuestionQueryHandler extends IPdsQuestionHandler {

}
