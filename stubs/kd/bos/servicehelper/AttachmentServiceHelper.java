// Stand-in for the platform (kd.bos): attachment-panel attachments, kept as rows of bos_attachment.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;

/**
 * A bos_attachment row: FBillType (entity), FInterID (bill id as text), fattachmentpanel,
 * fnumber (uid), name, url (file-service path or URL), size, type, description, FCREATEMEN,
 * fcreatetime, FModifyTime. The attachment maps use the keys uid, name, url, size, type,
 * description, creator, createdate (ms), lastModified (ms), status.
 */
public class AttachmentServiceHelper {

    public static final String ENTITY = "bos_attachment";

    public static String generateUid() {
        return "rc-upload-" + UUID.randomUUID().toString().replace("-", "");
    }

    /** Stores the attachments of a bill's panel. */
    public static void upload(String entity, Object billId, String panelKey, List<Map<String, Object>> attachments) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> att : attachments) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            Object uid = att.get("uid");
            row.set("fnumber", uid == null ? generateUid() : String.valueOf(uid));
            row.set("FBillType", entity);
            row.set("FInterID", String.valueOf(billId));
            row.set("fattachmentpanel", panelKey);
            row.set("name", att.get("name") == null ? null : String.valueOf(att.get("name")));
            row.set("url", att.get("url") == null ? null : String.valueOf(att.get("url")));
            row.set("size", att.get("size") instanceof Number ? ((Number) att.get("size")).longValue() : 0L);
            row.set("type", att.get("type") == null ? null : String.valueOf(att.get("type")));
            row.set("description", att.get("description") == null ? null : String.valueOf(att.get("description")));
            Object creator = att.get("creator");
            row.set("FCREATEMEN", creator instanceof Number ? ((Number) creator).longValue()
                    : RequestContext.get().getCurrUserId());
            row.set("fcreatetime", toDate(att.get("createdate")));
            row.set("FModifyTime", TimeServiceHelper.now());
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    /** The attachments of a bill's panel, in the order they were stored. */
    public static List<Map<String, Object>> getAttachments(String entity, long billId, String panelKey,
            boolean withTempFiles) {
        QFilter filter = new QFilter("FBillType", "=", entity);
        filter.and("FInterID", "=", String.valueOf(billId));
        if (panelKey != null) {
            filter.and("fattachmentpanel", "=", panelKey);
        }
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, "id", filter.toArray())) {
            Map<String, Object> att = new HashMap<>();
            att.put("attPkId", row.getPkValue());
            att.put("uid", row.getString("fnumber"));
            att.put("name", row.getString("name"));
            att.put("url", fullUrl(row.getString("url")));
            att.put("size", row.getLong("size"));
            att.put("type", row.getString("type"));
            att.put("description", row.getString("description"));
            att.put("creator", row.getLong("FCREATEMEN"));
            Date created = row.getDate("fcreatetime");
            Date modified = row.getDate("FModifyTime");
            att.put("createdate", created == null ? null : created.getTime());
            att.put("lastModified", modified == null ? null : modified.getTime());
            att.put("status", "success");
            attachments.add(att);
        }
        return attachments;
    }

    private static String fullUrl(String url) {
        if (url == null || url.contains(UrlService.getDomainContextUrl())) {
            return url;
        }
        return UrlService.getAttachmentFullUrl(url);
    }

    static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return TimeServiceHelper.now();
    }
}
