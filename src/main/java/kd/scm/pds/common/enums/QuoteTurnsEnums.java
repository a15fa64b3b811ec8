package kd.scm.pds.common.enums;

/**
 * @description: 报价轮次
 *
 */
public enum QuoteTurnsEnums {

    /** 首轮报价 */
    NEGOTIATE00("00");

    //值
    private String value;

    QuoteTurnsEnums(String value) {
        this.value = value;
    }

    /**
     * The turns text, "00" for the first quote turn.
     */
    public String getValue() {
        return value;
    }
}
