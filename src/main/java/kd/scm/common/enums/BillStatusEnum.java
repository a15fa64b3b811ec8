package kd.scm.common.enums;

/**
 * 单据状态: the codes stored in billstatus, status and entrystatus.
 */
public enum BillStatusEnum {

    /** 暂存 */
    SAVE("A"),
    /** 已提交 */
    SUBMIT("B"),
    /** 已审核 */
    AUDIT("C");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
