package kd.scm.pds.common.enums;

/**
 * @description: 业务状态（bizstatus）
 *
 */
public enum ProcessStatusEnums {

    /** 未开始 */
    NOTSTARTED("A"),
    /** 进行中 */
    PROCESSING("B"),
    /** 已完成 */
    PROCESSED("C"),
    /** 已终止 */
    CLOSED("D"),
    /** 已废标 */
    TERMINATED("E");

    //值
    private String value;

    ProcessStatusEnums(String value) {
        this.value = value;
    }

    /**
     * The single-letter code. A blank status and the first three codes mean the bill is still live; CLOSED and TERMINATED end it.
     */
    public String getValue() {
        return value;
    }
}
