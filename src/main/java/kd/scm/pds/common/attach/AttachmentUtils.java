/*
 * Reads, renames, orders, copies, converts and counts attachments on procurement bills and their
 * entry rows, using the platform's data, query, save, file-service and URL helpers. The read paths
 * load bill or entry rows and take each attachment object from the "fbasedataid" property of the
 * attachment rows. setAttachMapValue flattens each object into a map, and getFullUrl and
 * setPreviewUrl turn its stored URL into full download and preview links. The naming helpers then
 * add type, supplier and sequence prefixes, and sortAttachment orders the maps. uploadTempFile
 * moves files out of the temporary file cache into the attachment file service, while the clone,
 * create, delete and count methods work directly on "bos_attachment" records keyed by bill type,
 * bill id as a string, and an optional panel name.
 */
package kd.scm.pds.common.attach;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;
import kd.bos.web.actions.utils.FilePathUtil;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.archive.PdsFileContext;
import kd.scm.pds.common.archive.PdsFileFacade;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsReportUtils;

/**
 * Every member is static and the logger is the only field, so nothing is shared between calls.
 */
public class AttachmentUtils {
    
    /**
     * Used for the per-call summary in convertTempAttachments and for stream-close warnings.
     */
    private static final Log log = LogFactory.getLog(AttachmentUtils.class);
    
    /**
     * 获取附件名称
     * 
     * @param attachRows
     * @return
     */
    public static String getAttachFileName(DynamicObjectCollection attachRows) {
        // A null or empty collection yields "", so callers writing the result into a name field
        // clear that field.
        if (null == attachRows || attachRows.size() == 0) {
            return "";
        }
        // Collects the referenced attachment objects; a row with an empty "fbasedataid" adds null,
        // which the list overload skips.
        List<DynamicObject> attachObjs = new ArrayList<>(attachRows.size());
        for (DynamicObject attachRow : attachRows) {
            DynamicObject attachObj = attachRow.getDynamicObject("fbasedataid");
            attachObjs.add(attachObj);
        }
        return getAttachFileName(attachObjs);
    }
    
    /**
     * 获取附件名称
     * 
     * @param attachObjs
     * @return
     */
    public static String getAttachFileName(List<DynamicObject> attachObjs) {
        // A null or empty list yields "" without building anything.
        if (null == attachObjs || attachObjs.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (DynamicObject attachObj : attachObjs) {
            // Null objects and blank names contribute nothing, so no empty segment appears between
            // separators.
            if (null == attachObj || StringUtils.isBlank(attachObj.getString("name"))) {
                continue;
            }
            String fileName = attachObj.getString("name");
            if (StringUtils.isEmpty(fileName)) {
                continue;
            }
            try {
                // Strips only the last extension; lastIndexOf('.') <= 0 covers "no dot" and
                // "leading dot", which keep the whole name, e.g. "plan.v2.docx" becomes "plan.v2"
                // and ".env" stays ".env" until its dot is replaced below.
                fileName = fileName.substring(0, (fileName.lastIndexOf('.') <= 0) ? fileName.length() : fileName.lastIndexOf('.'));
                // Replaces every listed ASCII and full-width symbol with '_', except that
                // full-width parentheses become ASCII ones; e.g. "plan.v2" becomes "plan_v2" and
                // "Bid（A）&B" becomes "Bid(A)_B".
                fileName = fileName.replace('&', '_').replace('/', '_').replace('\\', '_')
                    .replace('\'', '_').replace(':', '_').replace('|', '_')
                    .replace('*', '_').replace('?', '_').replace('<', '_')
                    .replace('>', '_').replace('！', '_').replace('@', '_')
                    .replace('#', '_').replace('￥', '_').replace('%', '_')
                    .replace('…', '_').replace('（', '(').replace('）', ')')
                    .replace('—', '_').replace('+', '_').replace('=', '_')
                    .replace('-', '_').replace('.', '_').replace('\'', '_')
                    .replace(':', '_').replace('？', '_').replace('~', '_')
                    .replace('·', '_').replace(';', '_').replace('“', '_')
                    .replace('‘', '_');
                // Each cleaned name ends with ';'; any exception in the two steps above drops only
                // that name and the loop goes on.
                sb.append(fileName).append(';');
            } catch(Exception e) {}
        }
        // Removes the trailing separator, so "a.pdf" and "b-1.doc" give "a;b_1".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
    
    /**
     * 获取单据体附件名称
     * 
     * @param view
     * @param attachField   附件字段名称
     * @param index
     * @return
     */
    public static String getAttachFileName(IFormView view, String attachField, int index) {
        // The field at that entry row must hold a DynamicObjectCollection, or the cast fails.
        return getAttachFileName((DynamicObjectCollection)view.getModel().getValue(attachField, index));
    }
    
    /**
     * 设置附件名称
     * 
     * @param view
     * @param index
     */
    public static void setAttachFileName(IFormView view, int index) {
        // Fixed field pair: the names from the "bidattach" collection are written to
        // "packfilename" on the same entry row.
        view.getModel().setValue("packfilename",
                getAttachFileName((DynamicObjectCollection)view.getModel().getValue("bidattach", index)), index);
    }
    
    /**
     * 设置附件名称到指定字段
     * 
     * @param view
     * @param attachNameField
     * @param index
     */
    public static void setAttachFileName(IFormView view, String attachNameField, String attachField, int index) {
        // Same as the fixed-field overload, but the caller names both the source attachment field
        // and the target text field.
        view.getModel().setValue(attachNameField,
                getAttachFileName((DynamicObjectCollection)view.getModel().getValue(attachField, index)), index);
    }

    /**
     * 获取分录上附件信息
     * 
     * @param entityName
     * @param qfilter
     * @param attachName
     * @param billId
     * @return
     */
    public static List<Map<String, Object>> getEntryAttachments(String entityName, QFilter qfilter, String attachName,
            long billId) {
        // The select list is also passed to getSupplierName, which reads the supplier only if this
        // list mentions it.
        String selectFields = DynamicObjectUtil.getSelectfields(entityName, true);
        // Loads full objects rather than a flat query so that each row's attachment collection and
        // supplier reference can be walked as objects.
        DynamicObject[] entryRows = BusinessDataServiceHelper.load(entityName,
                selectFields,
                qfilter.toArray());
        // An empty list is returned instead of null, so callers can iterate directly.
        if (null == entryRows || entryRows.length == 0) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> attachList = new ArrayList<>(16);
        for (DynamicObject entryRow : entryRows) {
            // Entry rows without attachments are skipped; only rows whose "fbasedataid" is set
            // become maps.
            DynamicObjectCollection attachRows = entryRow.getDynamicObjectCollection(attachName);
            if (null == attachRows || attachRows.size() == 0) {
                continue;
            }
            for (DynamicObject attachRow : attachRows) {
                DynamicObject attachInfo = attachRow.getDynamicObject("fbasedataid");
                if (null != attachInfo) {
                    Map<String, Object> attachMap = new HashMap<>(16);
                    // billPkId is the caller's bill id, stored as a string and identical for every
                    // map, not the id of the entry row that holds the file.
                    attachMap.put("billPkId", String.valueOf(billId));
                    // All attachments of one entry row get the same supplier name.
                    attachMap.put("suppliername", getSupplierName(entryRow, selectFields));
                    setAttachMapValue(attachMap, attachInfo);
                    attachList.add(attachMap);
                }
            }
        }
        return attachList;
    }
    
    /**
     * 获取供应商名称
     * 
     * @param entryRow
     * @param selectFields
     * @return
     */
    private static String getSupplierName(DynamicObject entryRow, String selectFields) {
        String supplierName = "";
        // Reads the supplier only when the select list contains "supplier", so entities without
        // such a field give "".
        if (selectFields.contains("supplier")) {
            DynamicObject supplierObj = entryRow.getDynamicObject("supplier");
            if (null != supplierObj) {
                supplierName = supplierObj.getString("name");
            }
        }
        return supplierName;
    }
    
    /**
     * 设置附件字段值
     * 
     * @param attachMap
     * @param attachInfo
     */
    public static void setAttachMapValue(Map<String, Object> attachMap, DynamicObject attachInfo) {
        // Copies platform attachment properties into this class's map keys, e.g. "createtime" into
        // "createdate". "status" is always "success", and name and description pass through
        // String.valueOf, so a null value becomes the text "null".
        attachMap.put("attPkId", attachInfo.get("id"));
        attachMap.put("creator", attachInfo.get("creator"));
        attachMap.put("createdate", attachInfo.get("createtime"));
        attachMap.put("type", attachInfo.get("type"));
        // The stored URL is made absolute; the preview link below uses the raw URL only when
        // "previewurl" is blank.
        attachMap.put("url", getFullUrl(attachInfo.get("url")));
        setPreviewUrl(attachMap, attachInfo.get("previewurl"), attachInfo.get("url"));
        attachMap.put("uid", attachInfo.get("uid"));
        attachMap.put("size", attachInfo.get("size"));
        attachMap.put("name", String.valueOf(attachInfo.get("name")));
        attachMap.put("status", "success");
        attachMap.put("description", String.valueOf(attachInfo.get("description")));
    }
    
    /**
     * Returns null for null. A URL that already contains the domain context URL is returned
     * unchanged, so calling this twice never adds the prefix twice; any other value is expanded by
     * UrlService.getAttachmentFullUrl.
     */
    public static String getFullUrl(Object urlObj) {
        if (null == urlObj) {
            return null;
        }
        String url = urlObj.toString();
        String domainUrl = UrlService.getDomainContextUrl();
        if (url.contains(domainUrl)) {
            return url;
        }
        return UrlService.getAttachmentFullUrl(url);
    }
    
    /**
     * 获取附件插件
     * 
     * @param context
     * @return
     */
    public static List<IPdsAttachHandler> getAttachHandlers(PdsAttachContext context) {
        // Handlers are looked up by the context's interface name, which lets each caller pick its
        // own set of plugins.
        return ExtPluginFactory.getInstance().<IPdsAttachHandler>getExtPluginInstancesSingle(context.getInterfaceName(), null);
    }
    
    /**
     * 执行附件接口
     * 
     * @param context
     */
    public static void handleAttachments(PdsAttachContext context) {
        // Every handler gets the same context and adds to its attachment list in the order the
        // factory returns the handlers.
        List<IPdsAttachHandler> attachHandlers = getAttachHandlers(context);
        for (IPdsAttachHandler attachHandler : attachHandlers) {
            attachHandler.buildAttachments(context);
        }
    }
    
    /**
     * 获取附件
     * 
     * @param view
     * @param billId
     * @param interfaceName
     * @return
     */
    public static List<Map<String, Object>> getAttachments(IFormView view, long billId, String interfaceName) {
        // The context carries the view, bill id and interface name to the handlers, which fill its
        // attachment list.
        PdsAttachContext context = new PdsAttachContext();
        context.setView(view);
        context.setBillId(billId);
        context.setInterfaceName(interfaceName);
        handleAttachments(context);
        
        // Handlers may leave the list unset; callers then get an empty list instead of null.
        if (null == context.getAttachments()) {
            return Collections.emptyList();
        } else {
            return context.getAttachments();
        }
    }
    
    /**
     * 根据归档单id获取附件信息
     * 
     * @param billId
     * @return
     */
    public static List<Map<String, Object>> getArchiveAttachments(long billId) {
        // Unlike the other readers, this returns null, not an empty list, when no
        // "src_archivefile" bill has this id, and getAllAttachList passes that null on.
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId,
                "src_archivefile");
        if (null == billObj) {
            return null;
        }
        List<Map<String, Object>> attachList = new ArrayList<>(16);
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            DynamicObjectCollection attachRows = row.getDynamicObjectCollection("fileattach");
            for (DynamicObject attachRow : attachRows) {
                DynamicObject attachInfo = attachRow.getDynamicObject("fbasedataid");
                if (null != attachInfo) {
                    Map<String, Object> attachMap = new HashMap<>(16);
                    attachMap.put("billPkId", String.valueOf(billId));
                    // The supplier and file catalogue come from the archive entry row;
                    // setAttachmentFileName uses "filecatalogue" as the type prefix of each name.
                    attachMap.put("suppliername", row.getString("supplier.name"));
                    attachMap.put("filecatalogue", row.getString("filecatalogue.name"));
                    setAttachMapValue(attachMap, attachInfo);
                    attachList.add(attachMap);
                }
            }
        }
        // Names are rebuilt first and sorted afterwards. Each name then starts with a zero-padded
        // counter in load order, so with up to 999 attachments the sort keeps that order, e.g.
        // "009 …" sorts before "010 …".
        setAttachmentFileName(attachList);
        sortAttachment(attachList, "name");
        return attachList;
    }
    
    /**
     * 设置附件名称
     * 
     * @param attachs
     * @param attachType
     * @return
     */
    public static List<Map<String, Object>> setAttachmentType(List<Map<String, Object>> attachs, String attachType) {
        // Changes the maps in place and returns the same list. A blank name becomes attachType,
        // and otherwise the result is "type--name" or "type--supplier--name", e.g. type "Tech",
        // supplier "S1" and "spec.pdf" give "Tech--S1--spec.pdf".
        for (Map<String, Object> attach : attachs) {
            Object attachName = attach.get("name");
            Object supplierName = attach.get("suppliername");
            if (StringUtils.isBlank(attachName)) {
                attachName = attachType;
            } else {
                StringBuilder attachNameSb = new StringBuilder();
                if (StringUtils.isBlank(supplierName)) {
                    attachNameSb.append(attachType).append("--").append(attachName.toString());
                } else {
                    attachNameSb.append(attachType).append("--").append(supplierName.toString())
                            .append("--").append(attachName.toString());
                }
                attachName = attachNameSb.toString();
            }
            attach.put("name", attachName);
        }
        return attachs;
    }
    
    /**
     * Builds names the same way as setAttachmentType, but takes the type from each map's
     * "filecatalogue" and then prefixes a three-digit counter, e.g. catalogue "Bid", supplier "S1"
     * and "a.pdf" in the first map give "001 Bid--S1--a.pdf".
     */
    public static List<Map<String, Object>> setAttachmentFileName(List<Map<String, Object>> attachs) {
        int index = 1;
        for (Map<String, Object> attach : attachs) {
            Object attachType = attach.get("filecatalogue");
            Object attachName = attach.get("name");
            Object supplierName = attach.get("suppliername");
            if (StringUtils.isBlank(attachName)) {
                attachName = attachType;
            } else {
                StringBuilder attachNameSb = new StringBuilder();
                if (StringUtils.isBlank(supplierName)) {
                    attachNameSb.append(attachType).append("--").append(attachName.toString());
                } else {
                    attachNameSb.append(attachType).append("--").append(supplierName.toString())
                            .append("--").append(attachName.toString());
                }
                attachName = attachNameSb.toString();
            }
            // The counter goes up once per map in every branch. Padding gives 7 → "007", 42 →
            // "042" and 123 → "123", with no padding from 100 on.
            String seq = null;
            if (index < 10) {
                seq = "00" + String.valueOf(index++); 
            } else if (index < 100) {
                seq = "0" + String.valueOf(index++); 
            } else {
                seq = String.valueOf(index++);
            }
            attach.put("name", seq + " " + attachName);
        }
        return attachs;
    }
    
    /**
     * 附件排序
     * 
     * @param attachs
     * @param sortField
     * @return
     */
    public static List<Map<String, Object>> sortAttachment(List<Map<String, Object>> attachs, String sortField) {
        // Null or empty input comes back unchanged.
        if (null == attachs || attachs.size() == 0) {
            return attachs;
        }
        // Sorts in place. Every map must hold a non-null String under sortField, because of the
        // cast and compareTo, and the order is case-sensitive and lexical.
        Collections.sort(attachs, (o1, o2) -> {
            String name1 = (String)o1.get(sortField);
            String name2 = (String)o2.get(sortField);
            return name1.compareTo(name2);
        });
        return attachs;
    }
    
    /**
     * 克隆附件信息
     * 
     * @param sourceBillType
     * @param sourceBillIds
     * @param targetBillType
     * @param targetBillObj
     * @param attachPanelName
     */
    public static void cloneAttachments(String sourceBillType, Set<String> sourceBillIds,
            String targetBillType, DynamicObject targetBillObj, String attachPanelName) {
        // FInterID is compared as a string, matching how this class writes it. A null panel name
        // matches records of every panel, while a blank non-null name is still added to the
        // filter.
        QFilter qfilters = new QFilter("FBillType", "=", sourceBillType);
        qfilters.and("FInterID", "in", sourceBillIds);
        if (attachPanelName != null) {
            qfilters.and("fattachmentpanel", "=", attachPanelName);
        }
        
        // All fields of "bos_attachment" are loaded so that the clone carries the whole record.
        String selectFileds = DynamicObjectUtil.getSelectfields("bos_attachment", false);
        DynamicObject[] attachs = BusinessDataServiceHelper.load("bos_attachment",
                selectFileds,
                qfilters.toArray());
        List<DynamicObject> targetAttchList = new ArrayList<>(attachs.length);
        for (DynamicObject attach : attachs) {
            // Each copy gets its own primary key and a fresh "fnumber" before saving, so it is
            // stored alongside the source record rather than over it.
            DynamicObject targetAttach = (DynamicObject)OrmUtils.clone(attach, true, true);
            setPrimaryKey(targetAttach);
            targetAttach.set("fnumber", AttachmentServiceHelper.generateUid());
            targetAttach.set("FBillType", targetBillType);
            targetAttach.set("FInterID", String.valueOf(targetBillObj.get("id")));
            // The copy keeps the source record's panel, whatever panel name was used in the
            // filter.
            targetAttach.set("fattachmentpanel", attach.get("fattachmentpanel"));
            targetAttchList.add(targetAttach);
        }
        // All copies are saved in one call; with no matches, an empty list is saved.
        PdsCommonUtils.saveDynamicObjects(targetAttchList);
    }
    
    /**
     * 新建数据时手动设置主键
     * 
     * @param targetAttach
     */
    private static void setPrimaryKey(DynamicObject targetAttach) {
        // Assigns a new id to an unsaved object in memory, so the object has its key before it is
        // saved.
        ORM.create().setPrimaryKey(targetAttach);
    }
    
    /**
     * 创建附件
     * 
     * @param attachment
     * @return
     */
    public static DynamicObject createBdAttachment(Map<String, Object> attachment) {
        // Both ids default to "" when the map lacks them or holds null.
        String formId = PdsCommonUtils.object2String(attachment.get("formid"), "");
        String pageId = PdsCommonUtils.object2String(attachment.get("pageid"), "");
        // When a page id is given, the uid of one "bd_attachment" record with that page id
        // overwrites the uid in the caller's own map before saving.
        if (!StringUtils.isBlank(pageId)) {
            DynamicObject attObj = QueryServiceHelper.queryOne("bd_attachment", "uid",
                    new QFilter[] {new QFilter("pageid", "=", pageId)});
            if (null != attObj) {
                attachment.put("uid", attObj.get("uid"));
            }
        }
        List<Map<String, Object>> attachments = new ArrayList<>();
        attachments.add(attachment);
        // The single map is saved as a one-element list, and the first returned object is taken,
        // so the service must return at least one object.
        List<DynamicObject> attObjs = AttachmentFieldServiceHelper.saveAttachments(formId, pageId, attachments);
        return attObjs.get(0);
    }
    
    /**
     * 根据归档方案获取附件信息
     * 
     * @param view
     * @param billObj
     * @return
     */
    public static List<Map<String, Object>> getAttachmentsByArchiveScheme(IFormView view, DynamicObject billObj) {
        // A scheme id of 0 means no file scheme matches this bill, and the method returns null
        // rather than an empty list.
        long fileSchemeId = SchemeFilterUtils.getFirstSchemeIdByBizObject(view.getEntityId(), 
                billObj, "pds_filescheme", IFileSchemeFilter.class.getSimpleName(), null);
        if (fileSchemeId == 0) {
            return null;
        }
        PdsFileContext fileContext = new PdsFileContext();
        fileContext.setBillObj(billObj);
        fileContext.setFileSchemeId(fileSchemeId);
        // The scheme's file gathering fills the context's attachment list, which is read back
        // right after.
        PdsFileFacade.fileGatherUnsave(fileContext);
        List<Map<String, Object>> attachs = fileContext.getAttachments();
        if (null == attachs || attachs.size() == 0) {
            return null;
        }
        // This view overload converts the gathered list with fieldAttach2PanelAttach for the
        // bill's primary key; the entity-name overload returns the list unconverted.
        return PdsReportUtils.fieldAttach2PanelAttach(attachs, SrmCommonUtil.getPkValue(billObj));
    }
    
    /**
     * 根据归档方案获取附件信息
     * 
     * @param entityName
     * @param projectId
     * @return
     */
    public static List<Map<String, Object>> getAttachmentsByArchiveScheme(String entityName, long projectId) {
        // The bill is loaded by id and passed on to the scheme lookup as loaded.
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, entityName);
        long fileSchemeId = SchemeFilterUtils.getFirstSchemeIdByBizObject(entityName, 
                billObj, "pds_filescheme", IFileSchemeFilter.class.getSimpleName(), null);
        if (fileSchemeId == 0) {
            return null;
        }
        PdsFileContext fileContext = new PdsFileContext();
        fileContext.setBillObj(billObj);
        fileContext.setFileSchemeId(fileSchemeId);
        PdsFileFacade.fileGatherUnsave(fileContext);
        List<Map<String, Object>> attachs = fileContext.getAttachments();
        if (null == attachs || attachs.size() == 0) {
            return null;
        } else {
            // Returned as gathered, without the panel conversion done by the view overload.
            return attachs;
        }
    }
    
    /**
     * Loads quote bills sorted by supplier and then bill date, gathers each bill's attachments
     * from the source panel, and binds them all to one panel of the current view in that order.
     */
    public static void setQuoteBillAttachment(IFormView currView, QFilter qfilters, String sourceAttachPanel,
            String targetAttachPanel) {
        String selectFields = "project,suppliertype,supplier,billdate,billno";
        DynamicObject[] rows = BusinessDataServiceHelper.load("tnd_quotebill",
                selectFields,
                qfilters.toArray(), "supplier,billdate");
        // With no matching bills the target panel is left as it was.
        if (rows == null || rows.length == 0) {
            return;
        }
        List<Map<String, Object>> allAttachments = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            long billId = row.getLong("id");
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tnd_quotebill", billId, sourceAttachPanel, false);
            if (null == attachments || attachments.size() == 0) {
                continue;
            }
            // Except on the "tnd_vie_attachment" view, names are prefixed with the supplier name
            // used as the type, e.g. "S1--spec.pdf" when the maps carry no "suppliername".
            if (!currView.getEntityId().equals("tnd_vie_attachment")) {
                String supplierName = row.getString("supplier.name");
                setAttachmentType(attachments, supplierName);
            }
            allAttachments.addAll(attachments);
        }
        // Binding happens only when at least one attachment was found, so an empty result leaves
        // earlier panel data in place.
        if (null != allAttachments && allAttachments.size() > 0) {
            // The control named by targetAttachPanel must be an AttachmentPanel, or the cast
            // fails.
            AttachmentPanel attachmentPanel = (AttachmentPanel)currView.getControl(targetAttachPanel);
            attachmentPanel.bindData(allAttachments);
        }
    }
    
    /**
     * 将附件添加到多卡片基础资料中
     * 
     * @param model
     * @param rows
     * @param rowIndex
     */
    public static void setMultiBasedataForModel(IDataModel model, DynamicObjectCollection rows, String multiFieldName,
            int rowIndex) {
        // Null or empty rows leave the model value untouched; the field is not cleared.
        if (null == rows || rows.size() == 0) {
            return;
        }
        // The array keeps the row order, one referenced attachment id per row, and the whole array
        // becomes the multi-basedata value of that entry row.
        Object[] basedataIds = new Object[rows.size()];
        int index = 0;
        for (DynamicObject row : rows) {
            basedataIds[index++] = row.get("fbasedataid.id");
        }
        model.setValue(multiFieldName, basedataIds, rowIndex);
    }
    
    /**
     * Makes each map point at a stored file instead of a temp-cache link and stamps the current
     * user and time. Returns false if any URL still holds a temp-cache link afterwards, which is
     * what uploadTempFile returns when its upload fails.
     */
    public static boolean convertTempAttachments(List<Map<String, Object>> attachments) {
        boolean convertSuccess = true;
        StringBuilder logSb = new StringBuilder("###convertTempAttachments--->");
        for (Map<String, Object> map : attachments) {
            String relativeUrl = PdsCommonUtils.object2String(map.get("relativeUrl"), "");
            String url = PdsCommonUtils.object2String(map.get("url"),"");
            String name = PdsCommonUtils.object2String(map.get("name"),"");
            // relativeUrl takes priority over url; see uploadTempFile for the order of choices.
            url = uploadTempFile(url, name, relativeUrl);
            if (!StringUtils.isBlank(url)) {
                // A result that is still a temp download or preview link marks the whole call as
                // failed and is added to the log text.
                if (
                url.contains("tempfile/download.do?configKey")
                || url.contains("tempfile/preview.do?configKey")
                ) {
                    convertSuccess = false;
                    if (logSb.length() > 0) {
                        logSb.append(';').append("url:").append(url);
                    } else {
                        logSb.append("url:").append(url);
                    }
                }
            }
            // The URL is overwritten even on failure. "modifytime" and "lastModified" come from
            // two separate now() calls.
            map.put("url", url);
            map.put("creator", UserServiceHelper.getCurrentUserId());
            map.put("modifytime", TimeServiceHelper.now().getTime());
            map.put("lastModified", TimeServiceHelper.now().getTime());
        }
        // One info line per call, written even when every upload succeeded.
        log.info(logSb.toString());
        return convertSuccess;
    }
    
    /**
     * Same conversion for a multi-attachment field: the "bd_attachment" record behind each row
     * gets the new URL and "tempfile" set to 1, and then all records are persisted at once.
     */
    public static boolean convertTempAttachments(DynamicObjectCollection attachRows) {
        boolean convertSuccess = true;
        StringBuilder logSb = new StringBuilder("###convertTempAttachments--->");
        List<DynamicObject> attachInfoList = new ArrayList<>(attachRows.size());
        for (DynamicObject attachRow : attachRows) {
            DynamicObject attachInfo = attachRow.getDynamicObject("fbasedataid");
            if (null == attachInfo) {
                continue;
            }
            String url = attachInfo.getString("url");
            String name = String.valueOf(attachInfo.get("name"));
            // No relative URL exists on these objects, so the choice is based only on the stored
            // URL.
            url = AttachmentUtils.uploadTempFile(url, name, "");
            if (!StringUtils.isBlank(url)) {
                if (
                url.contains("tempfile/download.do?configKey")
                || url.contains("tempfile/preview.do?configKey")
                ) {
                    convertSuccess = false;
                    if (logSb.length() > 0) {
                        logSb.append(';').append("url:").append(url);
                    } else {
                        logSb.append("url:").append(url);
                    }
                }
            }
            // The record is reloaded by id so that the full object is saved; every referenced id
            // must exist in "bd_attachment".
            DynamicObject attachObj = BusinessDataServiceHelper.loadSingle(attachInfo.getLong("id"), "bd_attachment");
            attachObj.set("tempfile", 1);
            attachObj.set("url", url);
            attachInfoList.add(attachObj);
        }
        log.info(logSb.toString());
        // Objects whose Long key is 0 go to save and those with a non-zero Long key go to update;
        // an object with a non-Long key goes to neither.
        SaveServiceHelper.save(attachInfoList.stream().filter(item -> {
            return item.getPkValue() instanceof Long && ((Long)item.getPkValue()).longValue() == 0;
        }).toArray(DynamicObject[]::new)
        );
        SaveServiceHelper.update(attachInfoList.stream().filter(item -> {
            return item.getPkValue() instanceof Long && ((Long)item.getPkValue()).longValue() != 0;
        }).toArray(DynamicObject[]::new)
        );
        return convertSuccess;
        
    }
        
    /**
     * Tries three sources in order. First, a relativeUrl that is non-blank and not a temp link is
     * returned as is. Next, such a url is reduced to a relative path. Otherwise url is read as a
     * temp-cache entry and uploaded to the attachment file service, and any exception returns url
     * unchanged.
     */
    public static String uploadTempFile(String url, String name, String relativeUrl) {
        if (
        !StringUtils.isBlank(relativeUrl)
        && !relativeUrl.contains("tempfile/download.do?configKey")
        && !relativeUrl.contains("tempfile/preview.do?configKey")
        ) {
            return relativeUrl;
        }
        if (
        !StringUtils.isBlank(url)
        && !url.contains("tempfile/download.do?configKey")
        && !url.contains("tempfile/preview.do?configKey")
        ) {
            return getRelativeUrlfromDownloadUrl(url);
        }
        try {
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            InputStream in = cache.getInputStream(url);
            try {
                FileService service = FileServiceFactory.getAttachmentFileService();
                RequestContext requestContext = RequestContext.get();
                // A dash-free random UUID (32 hex characters) keeps the storage path unique even
                // when two files share a name.
                String uuid = UUID.randomUUID().toString().replace("-", "");
                // The storage path is built from the current tenant, account, the UUID and the
                // file name.
                String pathParam = FileNameUtils.getAttachmentFileName(
                    requestContext.getTenantId(), 
                    requestContext.getAccountId(), uuid, name);
                FileItem fileItem = new FileItem(name, pathParam, in);
                return service.upload(fileItem);
            } finally {
                // The cache stream is closed whether or not the upload succeeds.
                closeQuietly(in);
            }
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Re-uploads a file read through the print service under a new unique path and returns the
     * upload result. Returns null when either the file service or the stream is null, and
     * exceptions from the upload are not caught here.
     */
    public static String rebuildUrl(String url, String name) {
        FileService fs = FileServiceFactory.getAttachmentFileService();
        InputStream is = BosPrintServiceHelper.getFileInputStream(url);
        try {
            if(null != fs && null != is) {
                RequestContext requestContext = RequestContext.get();
                String uuid = UUID.randomUUID().toString().replace("-", "");
                String pathParam = FileNameUtils.getAttachmentFileName(
                    requestContext.getTenantId(), 
                    requestContext.getAccountId(), uuid, name);
                FileItem fileItem = new FileItem(name, pathParam, is);
                return fs.upload(fileItem);
            }
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Null-safe. A close failure is only logged, so it never replaces the result or exception of
     * the upload that used the stream.
     */
    private static void closeQuietly(InputStream is) {
        if (null != is) {
            try {
                is.close();
            } catch (IOException e) {
                log.warn("close input stream failed: " + e.getMessage());
            }
        }
    }
    
    /**
     * 删除附件
     * 
     * @param billType
     * @param billIds
     * @param attachPanelName
     */
    public static void deleteAttachments(String billType, Set<String> billIds, String attachPanelName) {
        // Uses the same filter as cloneAttachments: bill type, bill ids as strings, and a panel
        // only when one is given. Every match is deleted in one call.
        QFilter qfilters = new QFilter("FBillType", "=", billType);
        qfilters.and("FInterID", "in", billIds);
        if (attachPanelName != null) {
            qfilters.and("fattachmentpanel", "=", attachPanelName);
        }
        DeleteServiceHelper.delete("bos_attachment", qfilters.toArray());
    }
    
    /**
     * Counts "bos_attachment" records on bills of the project that are not in SAVE status, in two
     * steps: first the bill ids, then the attachment records. A supplierId of 0 or less counts
     * across all suppliers.
     */
    public static int getBillAttachCount(String billType, long projectId, long supplierId,
            String attachPanelName) {
        QFilter billFilter = new QFilter("project", "=", projectId);
        billFilter.and("billstatus", "!=", BillStatusEnum.SAVE.getVal());
        if (supplierId > 0) {
            billFilter.and("supplier", "=", supplierId);
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(billType,
                "id",
                billFilter.toArray());
        // Ids are turned into strings to match FInterID, which this class writes with
        // String.valueOf.
        Set<String> billIds = rows.stream().map(e -> e.getString("id")).collect(Collectors.toSet());
        
        QFilter qfilters = new QFilter("FBillType", "=", billType);
        qfilters.and("FInterID", "in", billIds);
        if (attachPanelName != null) {
            qfilters.and("fattachmentpanel", "=", attachPanelName);
        }
        rows = QueryServiceHelper.query("bos_attachment",
                "id",
                qfilters.toArray());
        // The result is the number of attachment records, not of distinct files.
        return rows.size();
    }
    
    /**
     * Counts attachments on purchase-list rows per supplier and package. Only rows with a
     * supplier, bill type "2", an entry status other than to-quote, and at least one attachment in
     * attachField qualify, and supplierId or packageId narrow the rows only when greater than 0.
     */
    public static Map<String, Integer> getPurlistAttachCount(long projectId, long supplierId,
            long packageId, String attachField) {
        Map<String, Integer> resultMap = new HashMap<>(16);
        
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("supplier", ">", 0L);
        qfilter.and("billtype", "=", "2");
        qfilter.and("entrystatus", "!=", ProjectStatusEnums.TOQUOTE.getValue());
        qfilter.and(attachField + '.' + "fbasedataid", ">", 0L);
        if (supplierId > 0) {
            qfilter.and("supplier", "=", supplierId);
        }
        if (packageId > 0) {
            qfilter.and("package", "=", packageId);
        }
        DynamicObject[] purlistRows = BusinessDataServiceHelper.load("src_purlistf7",
                "supplier,package," + attachField,
                qfilter.toArray(), "supplier");
        if (purlistRows == null || purlistRows.length == 0) {
            return resultMap;
        }
        
        // Rows are grouped by "supplierId_packageId", e.g. supplier 1001 and package 5 give
        // "1001_5"; two such rows holding 2 and 3 attachments yield 5 for that key.
        Map<String, List<DynamicObject>> attachMap = Arrays.asList(purlistRows).stream().collect(Collectors.groupingBy(e -> e.getString("supplier.id") + '_' + e.getString("package.id")));
        for (Map.Entry<String, List<DynamicObject>> entry : attachMap.entrySet()) {
            int count = 0;
            for (DynamicObject row : entry.getValue()) {
                count += row.getDynamicObjectCollection(attachField).size();
            }
            resultMap.put(entry.getKey(), count);
        }
        return resultMap;
    }

    /**
     * Each map's preview link is recomputed from its own "previewurl" and "url" values.
     */
    public static void setAttachPreviewUrl(List<Map<String, Object>> allAttachs) {
        for (Map<String, Object> attachMap : allAttachs) {
            setPreviewUrl(attachMap, attachMap.get("previewurl"), attachMap.get("url"));
        }
    }

    /**
     * A non-blank preview URL is only made absolute. Otherwise the full download URL is turned
     * into a preview link, e.g. "…/download.do?path=p" becomes "…/preview.do?path=p". With a null
     * url the map gets no "previewurl" at all.
     */
    public static void setPreviewUrl(Map<String, Object> attachMap, Object previewurl, Object url) {
        if (!StringUtils.isBlank(previewurl)) {
            attachMap.put("previewurl", getFullUrl(previewurl));
        } else {
            String fullUrl = getFullUrl(url);
            if (null != fullUrl && !StringUtils.isBlank(fullUrl)) {
                attachMap.put("previewurl", fullUrl.replace("/download.do?", "/preview.do?"));
            }
        }
    }

    /**
     * On the "src_placeonfile" parent view, attachments come from the archive bill with the
     * parent's primary key and may be null. Elsewhere the archive scheme is tried first, and only
     * a null or empty result falls back to the plugin handlers registered under attachEntityId.
     */
    public static List<Map<String,Object>> getAllAttachList(IFormView view, IFormView parentView, String attachEntityId) {
        List<Map<String,Object>> attachList = null;
        DynamicObject projectObj = parentView.getModel().getDataEntity();
        long projectId = SrmCommonUtil.getPkValue(projectObj);
        if (parentView.getEntityId().equals("src_placeonfile")) {  // 获取归档文件附件
            attachList = getArchiveAttachments(projectId);
        } else {  // 获取单据上传附件
            attachList = getAttachmentsByArchiveScheme(parentView, projectObj);
            if (null == attachList || attachList.size() == 0) {
                attachList = getAttachments(view, projectId, attachEntityId);
            }
        }
        return attachList;
    }

    /**
     * Takes everything after the first "path=" (or the whole URL if there is none), URL-decodes it
     * as UTF-8 and normalizes it with FilePathUtil for "attach". Any exception returns the input
     * unchanged, e.g. "…?path=%2Fa%2Fb.pdf" decodes to "/a/b.pdf" before normalizing.
     */
    public static String getRelativeUrlfromDownloadUrl(String url) {
        try {
            String path = url;
            if (url.contains("path=")) {
                path = StringUtils.substringAfter(url, "path=");
            }
            path = URLDecoder.decode(path, "UTF-8");
            return FilePathUtil.dealPath(path, "attach");
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Copies the current entry row's attachments into every row below it; rows above are never
     * changed.
     */
    public static void batchFillAttach(IFormView view, String entityName, String attachField) {
        int currIndex = view.getModel().getEntryCurrentRowIndex(entityName);
        // A negative index means no row is selected, so the user gets a tip and nothing changes.
        if (currIndex < 0) {
            view.showTipNotification(ResManager.loadKDString("请选择待复制的分录行。", "AttachmentUtils_0", "scm-pds-common"));
            return;
        }
        DynamicObject currRow = view.getModel().getEntryRowEntity(entityName, currIndex);
        // Nothing is copied when the current row is missing or has no attachments.
        if (null == currRow || currRow.getDynamicObjectCollection(attachField).size() == 0) {
            view.showTipNotification(ResManager.loadKDString("待复制的附件为空，不能进行复制。", "AttachmentUtils_1", "scm-pds-common"));
            return;
        }
        // Rows are changed directly between beginInit and endInit, and updateView then redraws the
        // entry so the copied attachments show.
        view.getModel().beginInit();
        for (int index = currIndex + 1; index < view.getModel().getEntryRowCount(entityName); index++) {
            DynamicObject nextRow = view.getModel().getEntryRowEntity(entityName, index);
            nextRow.set(attachField, PdsCommonUtils.cloneAttachment(PdsCommonUtils.cloneAttachment(currRow, attachField)));
        }
        view.getModel().endInit();
        view.updateView(entityName);
    }

    /**
     * Like setQuoteBillAttachment, but for any entity: every name is always prefixed with its
     * bill's supplier name, and the list is returned instead of bound. Order follows supplier and
     * then bill date.
     */
    public static List<Map<String, Object>> getBillAttachment(String entityName, QFilter qfilters, String attachPanelName) {
        List<Map<String,Object>> allAttachments = new ArrayList<>();
        String selectFields = "suppliertype,supplier,billdate,billno";
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName,
                selectFields,
                qfilters.toArray(), "supplier,billdate");
        if (rows == null || rows.length == 0) {
            return allAttachments;
        }
        for (DynamicObject row : rows) {
            String supplierName = row.getString("supplier.name");
            List<Map<String,Object>> attachments = AttachmentServiceHelper.getAttachments(entityName, row.getLong("id"), attachPanelName, false);
            if (null == attachments || attachments.size() == 0) {
                continue;
            }
            setAttachmentType(attachments, supplierName);
            allAttachments.addAll(attachments);
        }
        return allAttachments;
    }

    /**
     * 创建附件,已存在附件不会再创建
     * @param billObj
     * @param attachPanelName
     * @param attachMap
     */
    public static void createAttachments(DynamicObject billObj, String attachPanelName, Map<String, Object> attachMap) {
        // No record is created if one already exists for this bill type, bill id and panel. With a
        // null panel name the check covers every panel of the bill, while the new record goes to
        // "attachmentpanel".
        QFilter qfilters = new QFilter("FBillType", "=", billObj.getDataEntityType().getName());
        qfilters.and("FInterID", "=", billObj.getString("id"));
        if (attachPanelName != null) {
            qfilters.and("fattachmentpanel", "=", attachPanelName);
        }

        if (QueryServiceHelper.exists("bos_attachment", qfilters.toArray())) {
            return;
        }

        // The new record gets its key and a fresh "fnumber" before any field from the map is
        // applied.
        DynamicObject attachObj = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
        setPrimaryKey(attachObj);
        attachObj.set("fnumber", AttachmentServiceHelper.generateUid());
        attachObj.set("FBillType", billObj.getDataEntityType().getName());
        attachObj.set("FInterID", String.valueOf(billObj.get("id")));
        attachObj.set("fattachmentpanel", StringUtils.isBlank(attachPanelName) ? "attachmentpanel" : attachPanelName);
        // Creator and times are set first, so entries in attachMap, which are applied afterwards,
        // override them and any other field set above.
        attachObj.set("FCREATEMEN", RequestContext.get().getCurrUserId());
        attachObj.set("fcreatetime", TimeServiceHelper.now());
        attachObj.set("FModifyTime", TimeServiceHelper.now());

        for (Map.Entry<String, Object> entry : attachMap.entrySet()) {
            attachObj.set(entry.getKey(), entry.getValue());
        }
        // The single new record is saved on its own.
        PdsCommonUtils.saveDynamicObjects(attachObj);

    }
}
