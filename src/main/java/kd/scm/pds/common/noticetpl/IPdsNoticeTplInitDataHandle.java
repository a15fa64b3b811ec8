/*
 * Hook to prepare a PdsNoticeTplContext before notice content is built.
 */
package kd.scm.pds.common.noticetpl;

/**
 * 通知模板数据初始化接口：内容构造前预先准备数据，扩展点编码为接口简称
 */
public interface IPdsNoticeTplInitDataHandle {

    void initData(PdsNoticeTplContext noticeTplContext);
}
