package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;

/**
 * 单据界面工具类
 */
public class BillFormUtil {

    /**
     * The show parameter that opens bill formId with primary key pk, shown as showType in status.
     * Custom parameters and the close callback are set only when given.
     */
    public static BillShowParameter assembleShowBillFormParam(String formId, ShowType showType,
            OperationStatus status, long pk, Map<String, Object> customParams, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setStatus(status);
        parameter.setPkId(pk);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        }
        return parameter;
    }
}
