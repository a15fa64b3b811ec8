package kd.scm.pds.common.enums;

/**
 * @description: 中标规则（编码）
 *
 */
public enum WinRuleEnums {

    /** 综合评分最高 */
    OVERALL_SCORE_HIGHT("3");

    //值
    private String value;

    WinRuleEnums(String value) {
        this.value = value;
    }

    /**
     * The number of the win-rule basedata row.
     */
    public String getValue() {
        return value;
    }
}
