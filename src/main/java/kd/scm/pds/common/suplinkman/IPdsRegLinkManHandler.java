package kd.scm.pds.common.suplinkman;

/**
 * 注册供应商（srm_supplier）联系人获取接口，扩展点编码为接口简称
 */
public interface IPdsRegLinkManHandler extends IPdsLinkManHandler {

}
