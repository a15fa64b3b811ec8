package kd.scm.pds.common.archive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.archive.archive.IPdsFileArchive;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extfilter.FilterGridUtils;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件归档入口
 * <p>
 * An archive scheme (pds_filescheme) lists, in its entry entryentity, the file objects to gather
 * and the catalogue they go under (filecatalogue, a pds_filecatalogue). A file object
 * (pds_fileobject) names an entity (bizobject, blank for the bill itself), the field of that
 * entity that holds the bill's id (keyfield, blank for "id") and the attachment field whose files
 * are gathered (attachfield).
 */
public class PdsFileFacade {

    private static final String FILESCHEME = "pds_filescheme";

    private static final String FILEOBJECT = "pds_fileobject";

    /**
     * 按归档方案收集单据的文件（不生成归档单）
     * <p>
     * Runs the IPdsFileArchive plugins on the context (e.g. the archive path), then adds one
     * attachment map per gathered file to context.attachments, with its catalogue name under
     * "filecatalogue".
     */
    public static void fileGatherUnsave(PdsFileContext context) {
        DynamicObject billObj = context.getBillObj();
        if (null == billObj) {
            return;
        }
        List<IPdsFileArchive> handlers = ExtPluginFactory.getInstance()
                .<IPdsFileArchive>getExtPluginInstancesSingle(IPdsFileArchive.class.getSimpleName(), null);
        for (IPdsFileArchive handler : handlers) {
            handler.process(context);
        }
        if (context.getFileSchemeId() == 0) {
            return;
        }
        DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle(context.getFileSchemeId(), FILESCHEME);
        if (null == schemeObj) {
            return;
        }
        DynamicObjectCollection rows = schemeObj.getDynamicObjectCollection("entryentity");
        Map<Long, DynamicObject> fileObjectMap = getFileObjectMap(rows);
        long billId = PdsCommonUtils.object2Long(billObj.getPkValue());
        for (DynamicObject row : rows) {
            DynamicObject fileObject = fileObjectMap.get(getId(row.get("fileobject")));
            if (null == fileObject) {
                continue;
            }
            String attachField = fileObject.getString("attachfield");
            if (StringUtils.isBlank(attachField)) {
                continue;
            }
            String entityName = FilterGridUtils.getNumber(fileObject.get("bizobject"));
            if (null == entityName) {
                entityName = billObj.getDynamicObjectType().getName();
            }
            String keyField = fileObject.getString("keyfield");
            if (StringUtils.isBlank(keyField)) {
                keyField = "id";
            }
            DynamicObject catalogue = row.getDynamicObject("filecatalogue");
            String catalogueName = null == catalogue ? "" : catalogue.getString("name");
            List<Map<String, Object>> attachs = AttachmentUtils.getEntryAttachments(entityName,
                    new QFilter(keyField, "=", billId), attachField, billId);
            for (Map<String, Object> attach : attachs) {
                attach.put("filecatalogue", catalogueName);
                context.getAttachments().add(attach);
            }
        }
    }

    private static Map<Long, DynamicObject> getFileObjectMap(DynamicObjectCollection rows) {
        Set<Long> fileObjectIds = new HashSet<>(rows.size());
        for (DynamicObject row : rows) {
            long fileObjectId = getId(row.get("fileobject"));
            if (fileObjectId > 0) {
                fileObjectIds.add(fileObjectId);
            }
        }
        Map<Long, DynamicObject> fileObjectMap = new HashMap<>(fileObjectIds.size());
        if (fileObjectIds.isEmpty()) {
            return fileObjectMap;
        }
        DynamicObject[] fileObjects = BusinessDataServiceHelper.load(FILEOBJECT, "bizobject,keyfield,attachfield",
                new QFilter("id", "in", fileObjectIds).toArray());
        for (DynamicObject fileObject : fileObjects) {
            fileObjectMap.put(PdsCommonUtils.object2Long(fileObject.getPkValue()), fileObject);
        }
        return fileObjectMap;
    }

    private static long getId(Object value) {
        if (value instanceof DynamicObject) {
            return PdsCommonUtils.object2Long(((DynamicObject) value).getPkValue());
        }
        return PdsCommonUtils.object2Long(value);
    }
}
