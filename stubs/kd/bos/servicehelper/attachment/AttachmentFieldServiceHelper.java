// Stand-in for the platform (kd.bos): attachment-field attachments, kept as rows of bd_attachment.
package kd.bos.servicehelper.attachment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * A bd_attachment row: uid, name, url, previewurl, size, type, description, creator, createtime,
 * modifytime, formid, pageid, status. An attachment whose uid is already stored updates that row.
 */
public class AttachmentFieldServiceHelper {

    public static final String ENTITY = "bd_attachment";

    public static List<DynamicObject> saveAttachments(String formId, String pageId,
            List<Map<String, Object>> attachments) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> att : attachments) {
            Object givenUid = att.get("uid");
            String uid = givenUid == null ? AttachmentServiceHelper.generateUid() : String.valueOf(givenUid);
            DynamicObject row = getAttCreatorByUID(uid);
            if (row == null) {
                row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
                row.set("uid", uid);
            }
            row.set("name", text(att.get("name")));
            row.set("url", text(att.get("url")));
            row.set("previewurl", text(att.get("previewurl")));
            row.set("size", att.get("size") instanceof Number ? ((Number) att.get("size")).longValue() : 0L);
            row.set("type", text(att.get("type")));
            row.set("description", text(att.get("description")));
            Object creator = att.get("creator");
            row.set("creator", creator instanceof Number ? ((Number) creator).longValue()
                    : RequestContext.get().getCurrUserId());
            Object created = att.get("createdate");
            row.set("createtime", created instanceof Number ? new Date(((Number) created).longValue())
                    : created instanceof Date ? created : TimeServiceHelper.now());
            row.set("modifytime", TimeServiceHelper.now());
            row.set("formid", formId);
            row.set("pageid", pageId);
            row.set("status", "success");
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        return rows;
    }

    /** The stored bd_attachment row with this uid, or null. */
    public static DynamicObject getAttCreatorByUID(String uid) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "id", new QFilter("uid", "=", uid).toArray());
        return rows.length == 0 ? null : rows[0];
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
