package kd.scm.pds.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description: 中标规则（编码）
 *
 */
public enum WinRuleEnums {

    OVERALL_SCORE_HIGHT(new MultiLangEnumBridge("综合评分最高", "WinRuleEnums_0", "scm-pds-common"), "3");

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    WinRuleEnums(MultiLangEnumBridge bridge, String value) {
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
     * The number of the win-rule basedata row.
     */
    public String getValue() {
        return value;
    }
}
