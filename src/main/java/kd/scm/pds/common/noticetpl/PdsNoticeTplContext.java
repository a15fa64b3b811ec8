/*
 * Carries one notice template and the bill that fills it. The constructor copies the template's
 * content and the bill's entity name. Later steps may replace either, read the content handler, or
 * attach a custom data handler.
 */
package kd.scm.pds.common.noticetpl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 通知模板内容构造上下文
 */
public class PdsNoticeTplContext {

    /**
     * The document template (pds_doctpl row; "number" and "content" are read).
     */
    private DynamicObject noticeTpl;

    /**
     * The bill whose data fill the placeholders.
     */
    private DynamicObject billObj;

    private String contentTpl;

    /**
     * The bill's entity key; placeholders of other keys are read from its components.
     */
    private String entityKey;

    private Map<String, Object> paramMap;

    /**
     * There is no setter, so every context starts with, and keeps, its own standard
     * PdsNoticeContentHandle.
     */
    private IPdsNoticeContentHandle contentHandle = new PdsNoticeContentHandle();

    /**
     * Optional; null means no custom data.
     */
    private IPdsNoticeCustomDataHandle customDataHandle;

    public PdsNoticeTplContext(DynamicObject noticeTpl, DynamicObject billObj) {
        this.noticeTpl = noticeTpl;
        this.billObj = billObj;
        // A null template leaves contentTpl null, which PdsNoticeContentHandle returns as an empty
        // string.
        if (null != noticeTpl) {
            this.contentTpl = noticeTpl.getString("content");
        }
        if (null != billObj) {
            // The type name is the placeholder key: for a bill of type src_project, only
            // "{src_project$...}" placeholders match it.
            this.entityKey = billObj.getDynamicObjectType().getName();
        }
    }

    public DynamicObject getNoticeTpl() {
        return noticeTpl;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public String getContentTpl() {
        return contentTpl;
    }

    /**
     * Replacing the content affects only this context; the template object keeps its original
     * text.
     */
    public void setContentTpl(String contentTpl) {
        this.contentTpl = contentTpl;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public IPdsNoticeContentHandle getContentHandle() {
        return contentHandle;
    }

    public IPdsNoticeCustomDataHandle getCustomDataHandle() {
        return customDataHandle;
    }

    public void setCustomDataHandle(IPdsNoticeCustomDataHandle customDataHandle) {
        this.customDataHandle = customDataHandle;
    }
}
