package kd.scm.pds.common.enums;

/**
 * @description: 开标状态（寻源项目 openstatus）
 *
 */
public enum BidOpenStatusEnums {

    /** 未开标 */
    NOOPEN("A"),
    /** 已技术开标 */
    TECOPEN("B"),
    /** 已商务开标 */
    BIZOPEN("C"),
    /** 已开标 */
    OPEN("D");

    //值
    private String value;

    BidOpenStatusEnums(String value) {
        this.value = value;
    }

    /**
     * The single-letter code, such as "A" for NOOPEN (not yet opened).
     */
    public String getValue() {
        return value;
    }
}
