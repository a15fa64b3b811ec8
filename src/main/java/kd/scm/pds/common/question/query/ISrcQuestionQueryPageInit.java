package kd.scm.pds.common.question.query;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 采购方问题页面初始化（扩展点编码为接口简称）
 */
public interface ISrcQuestionQueryPageInit extends IPdsQuestionHandler {

}
