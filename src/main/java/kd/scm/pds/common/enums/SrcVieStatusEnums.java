package kd.scm.pds.common.enums;

/**
 * @description: 竞价状态
 *
 */
public enum SrcVieStatusEnums {

    /** 竞价中 */
    BIDDING("B"),
    /** 暂停 */
    PAUSED("C");

    //值
    private String value;

    SrcVieStatusEnums(String value) {
        this.value = value;
    }

    /**
     * The single-letter code, in the order of the bidding states (A not started, B bidding, C paused, D terminated, E ended, F re-bid).
     */
    public String getValue() {
        return value;
    }
}
