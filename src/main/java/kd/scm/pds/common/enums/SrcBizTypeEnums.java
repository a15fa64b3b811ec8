package kd.scm.pds.common.enums;

/**
 * @description: 业务模式（biztype.number）
 *
 */
public enum SrcBizTypeEnums {

    /** 单次采购（一） */
    BIZTYPE1("1"),
    /** 单次采购（二） */
    BIZTYPE2("2"),
    /** 框架协议 */
    BIZTYPE3("3"),
    /** 框架释放（一） */
    BIZTYPE4("4"),
    /** 框架释放（二） */
    BIZTYPE5("5");

    //值
    private String value;

    SrcBizTypeEnums(String value) {
        this.value = value;
    }

    /**
     * The business type number. BIZTYPE1 and BIZTYPE2 are one-off purchases, BIZTYPE3 a framework agreement and BIZTYPE4 and BIZTYPE5 framework releases.
     */
    public String getValue() {
        return value;
    }
}
