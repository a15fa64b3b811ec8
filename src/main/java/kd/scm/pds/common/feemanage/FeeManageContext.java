package kd.scm.pds.common.feemanage;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 费用管理上下文
 */
public class FeeManageContext {

    private long projectId;

    private DynamicObject projectObj;

    /**
     * Surplus handling type of the payments to create; blank means "1".
     */
    private String surplustype;

    /**
     * Free values of the caller (opkey, suppliertype, supplier, currency, surplusamount, remark)
     * and results for callers without a form (succed, message).
     */
    private Map<String, Object> dataMap = new HashMap<>(8);

    private long surplusId;

    /**
     * The src_payment row being handled.
     */
    private DynamicObject paymentObj;

    /**
     * The operation key that picks the pay-status strategy ("PaymentStatus_" + opkey).
     */
    private String opkey;

    /**
     * May be null when run without a form.
     */
    private IFormView view;

    private boolean isSucced = true;

    private String message;

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public DynamicObject getProjectObj() {
        return projectObj;
    }

    public void setProjectObj(DynamicObject projectObj) {
        this.projectObj = projectObj;
    }

    public String getSurplustype() {
        return surplustype;
    }

    public void setSurplustype(String surplustype) {
        this.surplustype = surplustype;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public long getSurplusId() {
        return surplusId;
    }

    public void setSurplusId(long surplusId) {
        this.surplusId = surplusId;
    }

    public DynamicObject getPaymentObj() {
        return paymentObj;
    }

    public void setPaymentObj(DynamicObject paymentObj) {
        this.paymentObj = paymentObj;
    }

    public String getOpkey() {
        return opkey;
    }

    public void setOpkey(String opkey) {
        this.opkey = opkey;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public boolean isSucced() {
        return isSucced;
    }

    public void setSucced(boolean isSucced) {
        this.isSucced = isSucced;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
