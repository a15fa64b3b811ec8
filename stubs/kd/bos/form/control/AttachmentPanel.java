// Stand-in for the platform (kd.bos): AttachmentPanel, the attachment list shown on a form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    /** Shows the given attachments (maps of attachment fields) in place of the current ones. */
    public void bindData(List<Map<String, Object>> attachments) {
        attachmentData.clear();
        if (attachments != null) {
            attachmentData.addAll(attachments);
        }
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }
}
