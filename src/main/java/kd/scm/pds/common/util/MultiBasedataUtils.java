/*
 * Reads and writes multi-basedata fields, where each row of the field's collection holds its
 * referenced record under "fbasedataid". Readers collect ids or referenced objects from those
 * rows. Writers either push arrays of ids into an IDataModel, for the whole field or for one entry
 * row, or build rows directly on a DynamicObject's collection. Some writers replace the collection
 * and others append to it.
 */
package kd.scm.pds.common.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.MulBasedataProp;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 多基础资料字段工具类 <br/>
 * 以及多选基础资料提交设置值有差异的兼容处理
 */
public class MultiBasedataUtils {

    /**
     * Tries "fbasedataid.id", then "fbasedataid_id", then "fbasedataid", and returns the first
     * non-empty set. This covers the different ways the reference may be stored. Any exception,
     * such as an unknown field, gives an empty HashSet instead of an error.
     */
    public static Set<Long> getBasedataIdSet(DynamicObject billObj, String multiBasedataField){
        try {
            DynamicObjectCollection rows = billObj.getDynamicObjectCollection(multiBasedataField);
            Set<Long> bdSet = getBasedataIdSet(rows, "fbasedataid.id");
            if(bdSet.size() > 0){
                return bdSet;
            }
            bdSet = getBasedataIdSet(rows, "fbasedataid_id");
            if(bdSet.size() > 0){
                return bdSet;
            }
            bdSet = getBasedataIdSet(rows, "fbasedataid");
            return bdSet;
        }catch (Exception e){
            return new HashSet<>();
        }
    }

    /**
     * 从多基础资料字段中获取基础资料id
     * @param rows 多基础资料行
     * @param key 取id的属性名
     * @return 基础资料id集合
     */
    private static Set<Long> getBasedataIdSet(DynamicObjectCollection rows,String key){
        try {
            // Only ids greater than 0 are kept, so rows with an unset reference drop out. A key
            // that yields only zeros therefore makes the caller try the next key.
            Set<Long> bdSet = rows.stream().filter(e->e.getLong(key)>0)
                    .map(e->e.getLong(key)).collect(Collectors.toSet());
            return bdSet;
        }catch (Exception e){
            return new HashSet<>();
        }
    }


    public static void setMultiBasedataForModel(IDataModel model,DynamicObjectCollection rows,String multiFieldName){
        // Null or empty input leaves the field unchanged rather than clearing it.
        if(null == rows || rows.size() == 0){
            return;
        }
        Object[] basedataIds = new Object[rows.size()];
        int index = 0;
        for (DynamicObject row : rows) {
            // Reads "id" directly, so the rows must be the basedata objects themselves, not the
            // link rows that hold them under "fbasedataid".
            basedataIds[index++] = row.get("id");
        }
        model.setValue(multiFieldName, basedataIds);
    }
    public static void setMultiBasedataForModel(IDataModel model,Set<Long> idSet,String multiFieldName){
        if(null == idSet || idSet.size() == 0){
            return;
        }
        Object[]  basedataIds = new Object[idSet.size()];
        int index = 0;
        // Unboxing each element means the set must not contain null.
        for (long id : idSet) {
            basedataIds[index++] = id;
        }
        model.setValue(multiFieldName, basedataIds);
    }

    public static void setMultiBasedataForModel(IDataModel model,DynamicObject obj,String multiFieldName, int rowIndex){
        DynamicObjectCollection attachRows = obj.getDynamicObjectCollection(multiFieldName);
        if(null == attachRows || attachRows.size() == 0){
            return;
        }
        DynamicObjectCollection newAttachRows = new DynamicObjectCollection();
        for (DynamicObject attachRow : attachRows) {
            // Each link row is unwrapped to its referenced object, so the overload below can read
            // "id" from it.
            newAttachRows.add(attachRow.getDynamicObject("fbasedataid"));
        }
        setMultiBasedataForModel(model, newAttachRows, multiFieldName, rowIndex);
    }


    public static void setMultiBasedataForModel(IDataModel model, DynamicObjectCollection rows, String multiFieldName, int rowIndex) {
        if(null == rows || rows.size() == 0){
            return;
        }
        Object[] basedataIds = new Object[rows.size()];
        int index = 0;
        for (DynamicObject row : rows) {
            basedataIds[index++] = row.get("id");
        }
        // The same as the whole-field variant, but it writes into the entry row at rowIndex.
        model.setValue(multiFieldName, basedataIds,rowIndex);
    }

    public static void setMultiBasedataForObject(DynamicObject obj, DynamicObjectCollection rows, String fieldName) {
        // New rows are appended to the existing collection, which is not cleared first. obj must
        // be a main entity, because of the MainEntityType cast.
        DynamicObjectCollection newCols = obj.getDynamicObjectCollection(fieldName);
        //从数据实体类中获取基础资料字段的类
        MainEntityType mainType = (MainEntityType) obj.getDataEntityType();
        MulBasedataProp mulBasedataProp = (MulBasedataProp) mainType.findProperty(fieldName);
        //获取基础字段实体对象
        DynamicObjectType subEntityType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        Object bdObj = null;
        for (DynamicObject row : rows) {
            bdObj = row.get("fbasedataid");
            if(bdObj == null){
                continue;
            }
            DynamicObject cl = new DynamicObject(subEntityType);
            // A referenced object is stored by its primary key. Any other value, such as an id, is
            // stored as is. Rows with a null reference are skipped.
            if(bdObj instanceof DynamicObject){
                cl.set("fbasedataid", SrmCommonUtil.getPkValue(  (DynamicObject) bdObj ));
            }else {
                cl.set("fbasedataid",  bdObj);
            }
            newCols.add(cl);
        }
    }

    /**
     * 将多个多基础资料追加到分录行（跳过已存在的id）
     * @param currentRow 分录行
     * @param baseDataIdSet 基础资料id集合
     * @param multiFieldName 多基础资料字段名
     */
    public static void setMultiBasedataForEntryRow(DynamicObject currentRow, Set<Long> baseDataIdSet, String multiFieldName) {
        DynamicObjectCollection multiBaseDatas = currentRow.getDynamicObjectCollection(multiFieldName );
        Set<Long> currentIdSet = multiBaseDatas.stream().map(row->row.getLong("fbasedataid.id")).collect(Collectors.toSet());

        // The caller's set is changed in place: ids already on the row are removed from it. For
        // example, with {1,2,3} passed in and 2 present, only 1 and 3 are added, and the caller's
        // set is left as {1,3}.
        baseDataIdSet.removeAll(currentIdSet);

        for (long baseDataId : baseDataIdSet) {
            DynamicObject newBaseData = multiBaseDatas.addNew();
            newBaseData.set("fbasedataid",baseDataId );
        }

    }

    /**
     * 将多个多基础资料设置到单据对象（主表）
     * @param billObj 单据对象
     * @param baseDataIdSet 基础资料id集合
     * @param multiFieldName 多基础资料字段名
     */
    public static void setMultiBasedataForBillObj(DynamicObject billObj,Set<Long> baseDataIdSet,String multiFieldName){
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection(multiFieldName);
        // Removing the collection from itself empties it, so the field ends up holding exactly the
        // given ids.
        rows.removeAll(rows);
        for (long baseDataId : baseDataIdSet) {
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", baseDataId);
        }
    }
    public static void setMultiBasedataForBillObj(DynamicObject billObj,long baseDataId,String multiFieldName){
        Set<Long> baseDataIdSet = new HashSet<>(1);
        baseDataIdSet.add(baseDataId);
        setMultiBasedataForBillObj(billObj, baseDataIdSet, multiFieldName);
    }

    public static List<DynamicObject> getMultiBasedataObjs(DynamicObjectCollection rows) {
        if(null == rows || rows.size() == 0){
            return Collections.emptyList();
        }
        // distinct() relies on DynamicObject equality, so repeated references to the same object
        // appear once.
        return rows.stream().map(row->row.getDynamicObject("fbasedataid")).distinct().collect(Collectors.toList());
    }

    public static Object[] getMultiBaseDataIds(DynamicObjectCollection rows,String fieldName) {
        if(null == rows || rows.size() == 0){
            // Empty input gives null, not an empty array, so callers must check for null.
            return null;
        }
        Object[] basedataIds = new Object[rows.size()];
        for (int i = 0; i <rows.size() ; i++) {
            // fieldName is read with getLong on each row, so it must resolve to a long, for
            // example "fbasedataid.id".
            basedataIds[i] = rows.get(i).getLong(fieldName);
        }
        return basedataIds;
    }

}
