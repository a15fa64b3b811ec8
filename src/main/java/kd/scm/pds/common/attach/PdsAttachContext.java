package kd.scm.pds.common.attach;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 附件获取上下文
 */
public class PdsAttachContext {

    private IFormView view;

    private long billId;

    /**
     * The ext-plugin number whose IPdsAttachHandler plugins are run.
     */
    private String interfaceName;

    /**
     * Null until a handler sets it; AttachmentUtils.getAttachments turns null into an empty list.
     */
    private List<Map<String, Object>> attachments;

    public void setView(IFormView view) {
        this.view = view;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public List<Map<String, Object>> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Map<String, Object>> attachments) {
        this.attachments = attachments;
    }
}
