package kd.scm.pds.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description: 业务模式（biztype.number）
 *
 */
public enum SrcBizTypeEnums {

    BIZTYPE1(new MultiLangEnumBridge("单次采购（一）", "SrcBizTypeEnums_0", "scm-pds-common"), "1"),
    BIZTYPE2(new MultiLangEnumBridge("单次采购（二）", "SrcBizTypeEnums_1", "scm-pds-common"), "2"),
    BIZTYPE3(new MultiLangEnumBridge("框架协议", "SrcBizTypeEnums_2", "scm-pds-common"), "3"),
    BIZTYPE4(new MultiLangEnumBridge("框架释放（一）", "SrcBizTypeEnums_3", "scm-pds-common"), "4"),
    BIZTYPE5(new MultiLangEnumBridge("框架释放（二）", "SrcBizTypeEnums_4", "scm-pds-common"), "5");

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    SrcBizTypeEnums(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    /**
     * Returns the translated label. getValue returns the stored code.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * The business type number. BIZTYPE1 and BIZTYPE2 are one-off purchases, BIZTYPE3 a framework agreement and BIZTYPE4 and BIZTYPE5 framework releases.
     */
    public String getValue() {
        return value;
    }
}
