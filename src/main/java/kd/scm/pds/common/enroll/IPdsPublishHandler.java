package kd.scm.pds.common.enroll;

/**
 * 分批发标处理接口，扩展点编码为接口简称；实例按 IPdsEnrollHandler 运行
 */
public interface IPdsPublishHandler extends IPdsEnrollHandler {

}
