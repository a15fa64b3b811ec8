package kd.scm.pds.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description: 开标状态（寻源项目 openstatus）
 *
 */
public enum BidOpenStatusEnums {

    NOOPEN(new MultiLangEnumBridge("未开标", "BidOpenStatusEnums_0", "scm-pds-common"), "A"),
    TECOPEN(new MultiLangEnumBridge("已技术开标", "BidOpenStatusEnums_1", "scm-pds-common"), "B"),
    BIZOPEN(new MultiLangEnumBridge("已商务开标", "BidOpenStatusEnums_2", "scm-pds-common"), "C"),
    OPEN(new MultiLangEnumBridge("已开标", "BidOpenStatusEnums_3", "scm-pds-common"), "D");

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    BidOpenStatusEnums(MultiLangEnumBridge bridge, String value) {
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
     * The single-letter code, such as "A" for NOOPEN (not yet opened).
     */
    public String getValue() {
        return value;
    }
}
