package kd.scm.pds.common.suplinkman;

import java.io.Serializable;

/**
 * 供应商联系人获取接口（bd_supplier），扩展点编码为接口简称
 */
public interface IPdsLinkManHandler extends Serializable {

    /**
     * Puts the contacts found into context.linkmanMap (supplier id -> contact fields).
     */
    void process(PdsLinkManContext context);
}
