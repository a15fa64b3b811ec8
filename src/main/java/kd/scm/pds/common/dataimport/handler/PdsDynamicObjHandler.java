/*
 * Imports one record of a configurable entity. objectToJson and jsonToObject turn it into a
 * one-element JSON array of maps and back, beforeSave merges it into a new or stored object, and
 * save persists it. setResponse must be called first, because it binds the shared response and,
 * through forEntity, the entity key and metadata that serialising, merging and saving depend on.
 * Any step can mark the response FAILED: a duplicate number, a missing referenced basedata record
 * or a failed save. Once it is FAILED, save does nothing. The ignored-field set and the
 * missing-basedata cache last as long as the handler instance.
 */
package kd.scm.pds.common.dataimport.handler;

import com.alibaba.fastjson.JSON;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.pds.common.dataimport.DataImportResponse;
import kd.scm.pds.common.dataimport.DynamicObjectHandler;
import kd.scm.pds.common.enums.ImportStatus;
import kd.scm.pds.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.ExportUtil;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 动态对象导入处理类
 *
 */
public class PdsDynamicObjHandler implements DynamicObjectHandler {

    /**
     * Field names that the single-property copy skips. It is filled from ExportUtil in the
     * constructor, and because it is a Set, adding the same names again has no effect.
     */
    private Set<String> ignoreFields = new HashSet<>(16);
    private String entity;
    /**
     * Stays null until forEntity runs; objectToJson, jsonToObject and beforeSave all read it.
     */
    private MainEntityType entityType;
    /**
     * Shared import outcome; a FAILED status set by beforeSave, validData or save makes later save
     * calls return early.
     */
    private DataImportResponse response;

    public PdsDynamicObjHandler() {
        ignoreFields.addAll(ExportUtil.getIgnoreFields());
    }


    @Override
    public void forEntity(String entityKey) {
        this.entity = entityKey;
        this.entityType = EntityMetadataCache.getDataEntityType(entity);
    }


    public void initIngoreField() {
        ignoreFields.addAll(ExportUtil.getIgnoreFields());
    }

    public void addIgnoreField(String... fieldNames) {
        // A null varargs array is ignored rather than passed to Arrays.asList.
        if(fieldNames==null){
            return;
        }
        ignoreFields.addAll(Arrays.asList(fieldNames));
    }

    public Set<String> excludedFields() {
        return ignoreFields;
    }


    @Override
    public String objectToJson(DynamicObject object) {
        // Wraps the object in a one-element array, so the JSON is an array holding a single map,
        // which is the shape jsonToObject expects back.
        List<Map<String, Object>> mapList
                = DynamicObjectUtil.serializeToMapWithOutDefaultValue(new DynamicObject[]{object}, entityType);
        return JSON.toJSONString(mapList);
    }

    @Override
    public DynamicObject jsonToObject(String json) {
        try {
            // Any failure, including an empty array that makes get(0) throw, is caught as
            // Throwable and rethrown as KDBizException carrying the cause's message.
            List<Map<String, Object>> mapList = (List<Map<String, Object>>)JacksonJsonUtil.fromJSON(json, List.class);
            return DynamicObjectUtil.deserializeFromMap(mapList, entityType).get(0);
        } catch (Throwable e) {
            String msg = ResManager.loadKDString("导入数据（非正常新增数据）反序列化失败->%1$s", "PdsDynamicObjHandler_10",
                "scm-pds-common", new Object[0]);
            throw new KDBizException(String.format(msg, e.getMessage()));
        }
    }

    @Override
    public DynamicObject beforeSave(DynamicObject source, boolean isNew, Map<String, Object> param, boolean isRef) {
        DynamicObject target;
        if (isNew) {
            // 主要处理编码重复情况
            target = BusinessDataServiceHelper.newDynamicObject(entity);
            // 获取编码字段
            String numberPro = getNumberPro(target);
            // The number field may not exist on this entity; then the duplicate check is skipped.
            IDataEntityProperty property = entityType.findProperty(numberPro);
            if (null != property) {
                String number = source.getString(property.getName());
                if (StringUtils.isNotBlank(number)) {
                    QFilter filter = new QFilter(property.getName(), "=", number);
                    // 存在重复编码
                    if (QueryServiceHelper.exists(entity, filter.toArray())) {
                        response.setStatus(ImportStatus.FAILED);
                        String msg = ResManager.loadKDString("%1$s重复，无法导入", "PdsDynamicObjHandler_9",
                            "scm-pds-common", new Object[0]);
                        response.setMessage(String.format(msg, property.getDisplayName()));
                        // Returns the empty new object without copying anything; save then sees
                        // FAILED and persists nothing.
                        return target;
                    }
                }
            }
        } else {
            // For an update, the stored record is loaded by the source's primary key and its
            // fields are overwritten.
            target = BusinessDataServiceHelper.loadSingle(source.getPkValue(), entity);
        }
        // Iterates the target type's properties, so only fields known to the stored entity are
        // copied; level 1 is the header.
        DataEntityPropertyCollection properties = target.getDynamicObjectType().getProperties();
        copyProperty(source, target, properties, 1, isNew);

        return target;
    }

    @Override
    public void save(DynamicObject object, boolean isNew, Map<String, Object> param) {
        if (response.getStatus() == ImportStatus.FAILED) {
            return;
        }

        String numberPro = getNumberPro(object);
        // The number is captured before saving so that a number changed during save can be
        // detected afterwards.
        String sourceNumber = object.getString(numberPro);
        // Runs the full save operation, with its validations, rather than a plain persist.
        OperationResult result = SaveServiceHelper.saveOperate(entity, new DynamicObject[]{object}, OperateOption.create());

        if (!result.isSuccess()) {
            // Collects every error or validation message, one per line, into the failure text.
            StringBuilder errorMsg = new StringBuilder();
            result.getAllErrorOrValidateInfo().forEach(error -> {
                errorMsg.append(error.getMessage()).append('\n');
            });

            String msg = ResManager.loadKDString("执行保存操作失败->%1$s", "PdsDynamicObjHandler_11",
                "scm-pds-common", new Object[0]);
            response.setStatus(ImportStatus.FAILED);
            response.setMessage(String.format(msg, errorMsg.toString()));
        } else {
            // 保存后编码若被改变，改回原始编码
            String number = object.getString(numberPro);
            // Example: imported "A001" that comes back as "A002" is set back to "A001" and stored
            // again with a plain save, which does not rerun the save operation.
            if (!sourceNumber.equals(number)) {
                object.set(numberPro, sourceNumber);
                SaveServiceHelper.save(new DynamicObject[]{object});
            }

        }
    }

    @Override
    public void afterSave(List<DynamicObject> objectList) {

    }


    /**
     * Recursive copy. Level 1 is the header, 2 an entry row and 3 a sub-entry row; anything deeper
     * returns immediately.
     */
    private void copyProperty(DynamicObject source, DynamicObject target, DataEntityPropertyCollection properties, int level, boolean isNew) {
        // 只存在单据/单据分录/单据子分录
        if (level > 3) {
            return;
        }
        for (IDataEntityProperty property : properties) {
            //不导入的字段或者发布ID字段
            if (notIncludeProperty(property)) {
                continue;
            }
            if (property instanceof EntryProp || property instanceof SubEntryProp) {
                DynamicObjectCollection srcEntryList = source.getDynamicObjectCollection(property.getName());
                DynamicObjectCollection tarEntryList = target.getDynamicObjectCollection(property.getName());
                // Target rows are replaced, not merged: the list is cleared first, so an empty
                // source entry leaves the target entry empty.
                tarEntryList.clear();
                if (CollectionUtils.isEmpty(srcEntryList)) {
                    continue;
                }
                DataEntityPropertyCollection entryProperties = null;
                boolean isFirst = true;
                for (DynamicObject srcEntry : srcEntryList) {
                    // addNew creates a row of the target's entry type. All rows share that type,
                    // so its properties are read once from the first row.
                    DynamicObject tarEntry = tarEntryList.addNew();
                    // 只执行一次 properties
                    if (isFirst) {
                        isFirst = false;
                        entryProperties = tarEntry.getDataEntityType().getProperties();
                    }
                    copyProperty(srcEntry, tarEntry, entryProperties, level + 1, isNew);
                }
            } else if (level==1) {
                // 主数据 -- 处理ID、创建人 & 创建时间字段
                if (isNew) {
                    // New records get the current user and the current time instead of the
                    // imported creator and creation date.
                    if (property instanceof CreaterProp) {
                        target.set(property.getName(), getContextUser());
                    } else if (property instanceof CreateDateProp) {
                        target.set(property.getName(), Timestamp.valueOf(LocalDateTime.now()));
                    } else {
                        copyProperty(source, target, property);
                    }
                } else {
                    // Updates keep the stored id, creator and creation date.
                    if (!("id".equals(property.getName()) || property instanceof CreaterProp || property instanceof CreateDateProp)) {
                        copyProperty(source, target, property);
                    }
                }
            } else {
                // Entry and sub-entry rows copy every remaining property as-is.
                copyProperty(source, target, property);
            }
        }

    }

    /**
     * Keys are "entityName_pk" for referenced basedata found missing. It is shared across all
     * records imported by this handler instance.
     */
    public Map<String, Object> notExistBdMap = new HashMap<>();

    public void copyProperty(DynamicObject src, DynamicObject tar, IDataEntityProperty property) {
        if (ignoreFields.contains(property.getName())) {
            return;
        }
        //校验基础资料类型的数据是否存在
        if (property instanceof BasedataProp) {
            Object val = src.get(property.getName());
            if (val instanceof DynamicObject) {
                validData((DynamicObject)val, property);
            }
        } else if (property instanceof MulBasedataProp) {
            Object val = src.get(property.getName());
            if (val instanceof DynamicObjectCollection) {
                DynamicObjectCollection cols = (DynamicObjectCollection)val;
                // An empty collection returns without setting anything, so the target keeps its
                // previous value.
                if (cols.size() == 0) {
                    return;
                }
                // 判断是否存在非法数据
                boolean isFail = false;
                // Every row is checked without an early break, so each newly missing reference
                // gets its own detail message.
                for (DynamicObject col : cols) {
                    DynamicObject obj = col.getDynamicObject("fbasedataid");
                    //校验多基础资料类型的数据是否存在
                    boolean isSuccess = validData(obj,property);
                    // 只要存在非法数据，此行数据丢弃
                    if(!isSuccess){
                        isFail=true;
                    }
                }
                // The cloned collection is set only if every reference passed; otherwise the
                // target keeps its previous value.
                if (!isFail) {
                    tar.set(property.getName(), PdsCommonUtils.cloneCols(cols));
                }
                return;
            }
        }
        tar.set(property.getName(), src.get(property.getName()));
    }

    //校验基础资料类型的数据是否存在
    public boolean validData(DynamicObject val,IDataEntityProperty property){
        // A null reference is treated as valid.
        if(null==val){
            return true;
        }
        String entityKey = val.getDynamicObjectType().getName();
        Object pkValue = val.getPkValue();
        //已校验过的就直接返回了
        StringBuilder bdKey = new StringBuilder();
        // Example: type "pds_compreg" with primary key 100 gives the key "pds_compreg_100".
        bdKey.append(entityKey).append('_').append(pkValue);
        // A key already recorded as missing returns true without another query or message; the
        // response already carries FAILED from its first check.
        if (null != notExistBdMap.get(bdKey.toString())) {
            return true;
        }
        // Checks by primary key whether the referenced record is stored.
        boolean exists = QueryServiceHelper.exists(entityKey, pkValue);
        if(!exists){
            notExistBdMap.put(bdKey.toString(), pkValue);
            response.addDetailMessage(
                String.format(ResManager.loadKDString("%1$s{%2$s}引用的基础资料id->%3$s不存在。","PdsDynamicObjHandler_8","scm-pds-common",new Object[0]),
                    property.getDisplayName(),property.getName(),pkValue));
            response.setStatus(ImportStatus.FAILED);
            // 只检测一次，后面的不再检测了
            return false;
        }
        return true;
    }

    private static DynamicObject getContextUser() {
        // Loads the bos_user record for the current request's user id.
        return BusinessDataServiceHelper.loadSingle(Long.valueOf(RequestContext.get().getCurrUserId()), "bos_user");
    }

    public static boolean notIncludeProperty(IDataEntityProperty property) {
        // Excludes the multilanguagetext property and any primary-key field flagged as a reference
        // id.
        return "multilanguagetext".equals(property.getName()) ||
            ((property instanceof PKFieldProp) && ((PKFieldProp)property).isRefId());
    }

    @Override
    public void setResponse(DataImportResponse response) {
        this.response = response;
        // Binding the response also binds the entity named in it, so this call must come before
        // the other handler methods.
        forEntity(response.getEntityName());
    }

    @Override
    public DataImportResponse getResponse() {
        return response;
    }

    @Override
    public Set<String> getDirctEntityKey(String entityName) {
        // A new set on each call. The flow configs (live and test) list pds_biznode and
        // pds_tplconfig, pds_tplconfig lists pds_compreg, and any other entity gets an empty set.
        Set<String> directEntityKey = new HashSet<>(8);
        if ("pds_flowconfig".equals(entityName) || "pds_flowconfig_test".equals(entityName)) {
            directEntityKey.add("pds_biznode");
            directEntityKey.add("pds_tplconfig");
        } else if ("pds_tplconfig".equals(entityName)) {
            directEntityKey.add("pds_compreg");
        }
        return directEntityKey;
    }

    @Override
    public Set<String> loadRefrenceEntityKey(String entityName) {
        Set<String> refrenceEntityKey = new HashSet<>(8);
        // Only the two flow-config entities reference another entity, pds_tplconfig.
        if ("pds_flowconfig".equals(entityName) || "pds_flowconfig_test".equals(entityName)) {
            refrenceEntityKey.add("pds_tplconfig");
        }
        return refrenceEntityKey;
    }
}
