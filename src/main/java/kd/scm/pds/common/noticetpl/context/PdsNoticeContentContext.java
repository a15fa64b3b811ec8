/*
 * Input for one placeholder pass: the text, the entity key to match, the object supplying values,
 * and whether that object is an entry row. Setters return the context, so a pass can be set up in
 * one chain.
 */
package kd.scm.pds.common.noticetpl.context;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 通知模板占位符替换上下文
 */
public class PdsNoticeContentContext {

    private String contentTpl;

    /**
     * The entity key of the placeholders to replace ("{currEntityKey$field}").
     */
    private String currEntityKey;

    /**
     * The bill (or component) object, or one entry row when isEntry is set.
     */
    private DynamicObject billObj;

    /**
     * When true, "{k$entryentity.qty}" is read as the row's "qty" if the row has no "entryentity"
     * property.
     */
    private boolean isEntry;

    public String getContentTpl() {
        return contentTpl;
    }

    public PdsNoticeContentContext setContentTpl(String contentTpl) {
        this.contentTpl = contentTpl;
        return this;
    }

    public String getCurrEntityKey() {
        return currEntityKey;
    }

    public PdsNoticeContentContext setCurrEntityKey(String currEntityKey) {
        this.currEntityKey = currEntityKey;
        return this;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public PdsNoticeContentContext setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
        return this;
    }

    public boolean isEntry() {
        return isEntry;
    }

    public PdsNoticeContentContext setIsEntry(boolean isEntry) {
        this.isEntry = isEntry;
        return this;
    }
}
