package kd.scm.pds.common.enums;

import kd.scm.pds.common.constant.SrcCommonConstant;

/**
 * @description: 函件类型（src_purlistf7 result 与函件分组）
 *
 */
public enum PdsLettersTypeEnum {

    /** 未定 */
    UNKNOW("0"),
    /** 中标 */
    WIN(SrcCommonConstant.LETTERTYPE_WIN),
    /** 未中标 */
    FAIL(SrcCommonConstant.LETTERTYPE_FAIL),
    /** 邀请 */
    INVITE(SrcCommonConstant.LETTERTYPE_INVITE),
    /** 不推荐 */
    NOTRECOMMEND(SrcCommonConstant.LETTERTYPE_NOTRECOMMEND),
    /** 预中标 */
    PREWIN(SrcCommonConstant.LETTERTYPE_PREWIN);

    //值
    private String value;

    PdsLettersTypeEnum(String value) {
        this.value = value;
    }

    /**
     * The code, the same as the SrcCommonConstant LETTERTYPE_* value; UNKNOW "0" is the undecided result.
     */
    public String getVal() {
        return value;
    }
}
