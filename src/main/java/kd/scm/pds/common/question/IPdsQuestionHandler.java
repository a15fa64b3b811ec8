/*
 * Common base whose process method every question extension point implements.
 */
package kd.scm.pds.common.question;

import java.io.Serializable;

/**
 * 供应商沟通（问题、答复、澄清）处理接口，各扩展点接口均继承此接口
 */
public interface IPdsQuestionHandler extends Serializable {

    void process(PdsQuestionContext context);
}
