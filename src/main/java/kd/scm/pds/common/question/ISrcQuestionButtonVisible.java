package kd.scm.pds.common.question;

/**
 * 采购方问题页面按钮可见性（扩展点编码为接口简称）
 */
public interface ISrcQuestionButtonVisible extends IPdsQuestionHandler {

}
