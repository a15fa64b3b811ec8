package kd.scm.pds.common.question.query;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 采购方问题操作处理（扩展点编码为接口简称）
 */
public interface ISrcQuestionQueryHandler extends IPdsQuestionHandler {

}
