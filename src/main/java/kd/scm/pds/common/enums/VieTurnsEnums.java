package kd.scm.pds.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description: 竞价轮次
 *
 */
public enum VieTurnsEnums {

    VIE01(new MultiLangEnumBridge("第一轮竞价", "VieTurnsEnums_0", "scm-pds-common"), "1");

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    VieTurnsEnums(MultiLangEnumBridge bridge, String value) {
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
     * The vieturns text. It is integer text, because vieturns values are parsed as integers.
     */
    public String getValue() {
        return value;
    }
}
