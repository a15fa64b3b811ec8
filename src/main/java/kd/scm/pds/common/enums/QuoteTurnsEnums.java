package kd.scm.pds.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description: 报价轮次
 *
 */
public enum QuoteTurnsEnums {

    NEGOTIATE00(new MultiLangEnumBridge("首轮报价", "QuoteTurnsEnums_0", "scm-pds-common"), "00");

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    QuoteTurnsEnums(MultiLangEnumBridge bridge, String value) {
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
     * The turns text, "00" for the first quote turn.
     */
    public String getValue() {
        return value;
    }
}
