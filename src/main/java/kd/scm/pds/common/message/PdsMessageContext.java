/*
 * Holds the state that the notice-bill plug-in steps share: the form view, the bill, per-supplier
 * parameter maps, the chosen biz type and send channels, three supplier id sets, the current F7 or
 * value-change event, and the verify result with its message. The verify flag starts true, and the
 * supplier map and three id sets start empty; the other fields stay null until a caller sets them.
 * Because getBillObj falls back to the view's data entity, a context given only a view still
 * yields a bill.
 */
package kd.scm.pds.common.message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;

/**
 * 消息通知上下文（供应商通知单 pds_noticesupplier）
 */
public class PdsMessageContext {

    private IFormView view;

    /**
     * The message bill; when none was set, the view's data entity.
     */
    private DynamicObject billObj;

    /**
     * supplier id -> that supplier's message parameters (letterstype, sendtype, <type>content,
     * <type>title ...).
     */
    private Map<Long, Map<String, Object>> lettersSupMap = new HashMap<>(16);

    /**
     * Set by PdsMessageFacade.setTplValue from BIZTYPE_LETTERTYPE_MAP, so it is null for a biz
     * type that has no entry in that map.
     */
    private String lettersType;

    /**
     * Comma list of channels, e.g. ",portal,email,".
     */
    private String sendType;

    /**
     * Field prefix of the letter type's fields (e.g. "win" for wintitle, winsendtype...).
     */
    private String bizType;

    private String opKey;

    /**
     * Result of PdsMessageFacade.rebuidContent.
     */
    private String rebuidContent;

    /**
     * Ids of the suppliers already in the bill's supplier entry.
     */
    private Set<Object> supplierIdsSet = new HashSet<>(16);

    /**
     * Ids of the suppliers the source bill allows; null when not known.
     */
    private Set<Object> allSupplierIdsSet;

    /**
     * Ids of the suppliers whose letter type was already updated.
     */
    private Set<Object> updateSupplierIdsSet = new HashSet<>(16);

    private BeforeF7SelectEvent beforef7evt;

    /**
     * When bizType is blank, getCurrBizType picks the biz type whose prefix starts this event's
     * property name.
     */
    private PropertyChangedArgs propertyArgs;

    /**
     * Starts true; PdsMessageFacade.verify stops calling verifiers once it is false, so a failing
     * verifier must clear it itself.
     */
    private boolean isVerifyOk = true;

    private String message;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /**
     * The fallback is read again on each call and never stored, so a later setView changes the
     * result; the result is null when neither a bill nor a view is set.
     */
    public DynamicObject getBillObj() {
        if (null == billObj && null != view) {
            return view.getModel().getDataEntity();
        }
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    /**
     * There is no setter, so steps change this map in place; setParamMap stores one entry per
     * supplier id, and a later row for the same supplier replaces the earlier one.
     */
    public Map<Long, Map<String, Object>> getLettersSupMap() {
        return lettersSupMap;
    }

    public String getLettersType() {
        return lettersType;
    }

    public void setLettersType(String lettersType) {
        this.lettersType = lettersType;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public String getRebuidContent() {
        return rebuidContent;
    }

    public void setRebuidContent(String rebuidContent) {
        this.rebuidContent = rebuidContent;
    }

    public Set<Object> getSupplierIdsSet() {
        return supplierIdsSet;
    }

    /**
     * Replaces the set object, so anyone holding the previous set no longer sees the context's
     * changes.
     */
    public void setSupplierIdsSet(Set<Object> supplierIdsSet) {
        this.supplierIdsSet = supplierIdsSet;
    }

    public Set<Object> getAllSupplierIdsSet() {
        return allSupplierIdsSet;
    }

    public void setAllSupplierIdsSet(Set<Object> allSupplierIdsSet) {
        this.allSupplierIdsSet = allSupplierIdsSet;
    }

    /**
     * There is no setter; callers add ids to this set directly.
     */
    public Set<Object> getUpdateSupplierIdsSet() {
        return updateSupplierIdsSet;
    }

    public BeforeF7SelectEvent getBeforef7evt() {
        return beforef7evt;
    }

    public void setBeforef7evt(BeforeF7SelectEvent beforef7evt) {
        this.beforef7evt = beforef7evt;
    }

    public PropertyChangedArgs getPropertyArgs() {
        return propertyArgs;
    }

    public void setPropertyArgs(PropertyChangedArgs propertyArgs) {
        this.propertyArgs = propertyArgs;
    }

    public boolean isVerifyOk() {
        return isVerifyOk;
    }

    public void setVerifyOk(boolean isVerifyOk) {
        this.isVerifyOk = isVerifyOk;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
