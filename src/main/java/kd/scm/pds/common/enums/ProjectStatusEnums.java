package kd.scm.pds.common.enums;

/**
 * @description: 采购清单状态（entrystatus、entrystatus2）
 *
 */
public enum ProjectStatusEnums {

    /** 待报价 */
    TOQUOTE("A"),
    /** 已报价 */
    QUOTED("B"),
    /** 已开标 */
    OPENED("C"),
    /** 已关闭 */
    CLOSED("D"),
    /** 已定标 */
    DECIDED("E"),
    /** 已签约 */
    SIGNED("F"),
    /** 已终止 */
    TERMINATED("G"),
    /** 已作废 */
    INVALID("H");

    //值
    private String value;

    ProjectStatusEnums(String value) {
        this.value = value;
    }

    /**
     * The single-letter code. Codes rise with the stage in declaration order, so a filter such as entrystatus >= OPENED keeps the opened and later rows.
     */
    public String getValue() {
        return value;
    }
}
