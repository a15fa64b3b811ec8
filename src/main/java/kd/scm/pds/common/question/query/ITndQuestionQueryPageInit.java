package kd.scm.pds.common.question.query;

import kd.scm.pds.common.question.IPdsQuestionHandler;

/**
 * 供应商问题页面初始化（扩展点编码为接口简称）
 */
public interface ITndQuestionQueryPageInit extends IPdsQuestionHandler {

}
