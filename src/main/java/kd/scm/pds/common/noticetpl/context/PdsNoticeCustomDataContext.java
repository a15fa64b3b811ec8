/*
 * Arguments handed to IPdsNoticeCustomDataHandle: the template context, the entity key and, for
 * table rows, the entry key, all set through chained setters.
 */
package kd.scm.pds.common.noticetpl.context;

import kd.scm.pds.common.noticetpl.PdsNoticeTplContext;

/**
 * 通知模板补充数据上下文
 */
public class PdsNoticeCustomDataContext {

    /**
     * Gives the custom data handle access to the template, bill and content of the current notice.
     */
    private PdsNoticeTplContext noticeTplContext;

    private String entityKey;

    /**
     * The entry a table row refers to; null for data outside tables.
     */
    private String entryKey;

    public PdsNoticeCustomDataContext setNoticeTplContext(PdsNoticeTplContext noticeTplContext) {
        this.noticeTplContext = noticeTplContext;
        return this;
    }

    public PdsNoticeCustomDataContext setEntityKey(String entityKey) {
        this.entityKey = entityKey;
        return this;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public PdsNoticeCustomDataContext setEntryKey(String entryKey) {
        this.entryKey = entryKey;
        return this;
    }
}
