package kd.scm.pds.common.enums;

/**
 * @description: 竞价轮次
 *
 */
public enum VieTurnsEnums {

    /** 第一轮竞价 */
    VIE01("1");

    //值
    private String value;

    VieTurnsEnums(String value) {
        this.value = value;
    }

    /**
     * The vieturns text. It is integer text, because vieturns values are parsed as integers.
     */
    public String getValue() {
        return value;
    }
}
