/*
 * Supplier fee payment statuses, each pairing a localized label with a one-letter stored code from
 * A to J, H unused. getName loads the label through the bridge at call time, and getValue returns
 * the stored code.
 */
package kd.scm.pds.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description: 供应商费用缴纳状态
 *
 */
public enum PayStatusEnums {

    NOPAY(new MultiLangEnumBridge("待付款", "PayStatusEnums_0", "scm-pds-common"), "A"),
    NOCONFIRM(new MultiLangEnumBridge("已付款|待确认。", "PayStatusEnums_1", "scm-pds-common"), "B"),
    CONFIRMED(new MultiLangEnumBridge("已付款|已确认。", "PayStatusEnums_2", "scm-pds-common"), "C"),
    RETURNED(new MultiLangEnumBridge("已退还", "PayStatusEnums_3", "scm-pds-common"), "D"),
    TRANSFERED(new MultiLangEnumBridge("已转结余", "PayStatusEnums_4", "scm-pds-common"), "E"),
    EXEMPT(new MultiLangEnumBridge("免交", "PayStatusEnums_5", "scm-pds-common"), "F"),
    CARRYOVER(new MultiLangEnumBridge("已转履约金", "PayStatusEnums_6", "scm-pds-common"), "G"),
    DISCARDED(new MultiLangEnumBridge("已废标", "PayStatusEnums_7", "scm-pds-common"), "I"),
    TERMINATED(new MultiLangEnumBridge("已终止", "PayStatusEnums_8", "scm-pds-common"), "J");

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    PayStatusEnums(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }




}
