// Stand-in for the platform (kd.bos): AttachmentPanel, the attachment list shown on a form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentPanel extends Control {

    private List<Map<String, Object>> attachmentData;

    /** Shows the given attachments (maps of attachment fields) in place of the current ones. */
    public void bindData(List<Map<String, Object>> attachments) {
        attachmentData = attachments == null ? new ArrayList<>() : new ArrayList<>(attachments);
    }

    /** The attachments shown: those bound, else those stored for the form's bill and this panel. */
    public List<Map<String, Object>> getAttachmentData() {
        if (attachmentData != null) {
            return attachmentData;
        }
        Object pk = getModel() == null ? null : getModel().getDataEntity().getPkValue();
        if (!(pk instanceof Number) || ((Number) pk).longValue() == 0L) {
            return new ArrayList<>();
        }
        return AttachmentServiceHelper.getAttachments(getView().getEntityId(), ((Number) pk).longValue(), getKey(), true);
    }
}
