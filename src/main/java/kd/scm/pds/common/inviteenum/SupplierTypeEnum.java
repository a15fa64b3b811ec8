package kd.scm.pds.common.inviteenum;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description: 邀请供应商类型（供应商抽取工具 suppliertype 下拉项）
 *
 */
public enum SupplierTypeEnum {

    QUALIFIED(new MultiLangEnumBridge("合格供应商", "SupplierTypeEnum_0", "scm-pds-common"), "1"),
    TEMPORARY(new MultiLangEnumBridge("临时供应商", "SupplierTypeEnum_1", "scm-pds-common"), "2"),
    SPECIAL(new MultiLangEnumBridge("特批供应商", "SupplierTypeEnum_2", "scm-pds-common"), "3");

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    SupplierTypeEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    /**
     * Returns the translated label, used as the combo caption.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * The combo value, "1" for QUALIFIED.
     */
    public String getValue() {
        return value;
    }
}
