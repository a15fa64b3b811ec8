package kd.scm.pds.common.noticetpl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.noticetpl.context.PdsNoticeContentContext;

import org.jsoup.nodes.Entities;

/**
 * 标准占位符替换
 * <p>
 * A placeholder is "{entityKey$field}". The field may be a path through references
 * ("{src_project$org.name}"). In an entry row the field is written with its entry key
 * ("{src_project$entryentity.qty}") and read from the row. Placeholders whose field the object
 * does not have, or that name an entry outside an entry row, are left as they are.
 */
public class PdsNoticeContentHandle implements IPdsNoticeContentHandle {

    private static final long serialVersionUID = 1L;

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public String handle(PdsNoticeContentContext contentContext) {
        String content = contentContext.getContentTpl();
        DynamicObject dataObj = contentContext.getBillObj();
        if (null == content || null == dataObj || null == contentContext.getCurrEntityKey()) {
            return null == content ? "" : content;
        }
        Pattern pattern = Pattern.compile("\\{" + Pattern.quote(contentContext.getCurrEntityKey()) + "\\$([^}]*)\\}");
        Matcher matcher = pattern.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String value = getValue(dataObj, matcher.group(1).trim(), contentContext.isEntry());
            matcher.appendReplacement(sb, Matcher.quoteReplacement(null == value ? matcher.group() : value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * The display text of the field, or null when the object has no such field.
     */
    protected String getValue(DynamicObject dataObj, String field, boolean isEntry) {
        String fieldPath = field;
        int dotIndex = fieldPath.indexOf('.');
        // In an entry row "entry.field" is read as the row's own "field".
        if (isEntry && dotIndex > 0 && !hasProperty(dataObj, fieldPath.substring(0, dotIndex))) {
            fieldPath = fieldPath.substring(dotIndex + 1);
            dotIndex = fieldPath.indexOf('.');
        }
        String firstKey = dotIndex > 0 ? fieldPath.substring(0, dotIndex) : fieldPath;
        if (firstKey.isEmpty() || !hasProperty(dataObj, firstKey)) {
            return null;
        }
        Object value;
        try {
            value = dataObj.get(firstKey);
            // A path into an entry is only filled from its rows.
            if (value instanceof DynamicObjectCollection) {
                return dotIndex > 0 ? null : getCollectionText((DynamicObjectCollection) value);
            }
            if (dotIndex > 0) {
                value = dataObj.get(fieldPath);
            }
        } catch (Exception e) {
            return null;
        }
        return Entities.escape(format(value));
    }

    /**
     * A multi-select base data field gives its names joined by ","; an entry gives null.
     */
    private String getCollectionText(DynamicObjectCollection rows) {
        if (null == rows.getDynamicObjectType() || null == rows.getDynamicObjectType().getProperty("fbasedataid")) {
            return null;
        }
        List<String> names = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            names.add(format(row.get("fbasedataid")));
        }
        return Entities.escape(String.join(",", names));
    }

    private boolean hasProperty(DynamicObject dataObj, String key) {
        return null != dataObj.getDynamicObjectType() && null != dataObj.getDynamicObjectType().getProperty(key);
    }

    protected String format(Object value) {
        if (null == value) {
            return "";
        }
        if (value instanceof DynamicObject) {
            DynamicObject refObj = (DynamicObject) value;
            if (hasProperty(refObj, "name")) {
                String name = refObj.getString("name");
                return null == name ? "" : name;
            }
            return String.valueOf(refObj.getPkValue());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }
}
