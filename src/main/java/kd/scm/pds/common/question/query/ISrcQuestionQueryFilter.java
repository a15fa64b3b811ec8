package kd.scm.pds.common.question.query;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 采购方问题F7过滤（扩展点编码为接口简称）
 */
public interface ISrcQuestionQueryFilter extends IPdsQuestionHandler {

}
