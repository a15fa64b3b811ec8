package kd.scm.pds.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description: 竞价状态
 *
 */
public enum SrcVieStatusEnums {

    BIDDING(new MultiLangEnumBridge("竞价中", "SrcVieStatusEnums_0", "scm-pds-common"), "B"),
    PAUSED(new MultiLangEnumBridge("暂停", "SrcVieStatusEnums_1", "scm-pds-common"), "C");

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    SrcVieStatusEnums(MultiLangEnumBridge bridge, String value) {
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
     * The single-letter code, in the order of the bidding states (A not started, B bidding, C paused, D terminated, E ended, F re-bid).
     */
    public String getValue() {
        return value;
    }
}
