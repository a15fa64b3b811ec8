package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extfilter.FilterGridUtils;

/**
 * 组件模板工具类
 *
 * <pre>
 * A bill built from a component template holds the template ("template", a pds_tplconfig row
 * with entry "compentry": bizobject, component) and one "tplentry" row per component
 * (tmp_template, tmp_bizobject = the component's entity key, tmp_component = its pds_compreg row).
 * The data of component X for bill B is the row of entity X whose "parentid" is B's id as text;
 * "pentitykey" holds the entity key of the bill that saved it.
 * </pre>
 */
public class TemplateUtil {

    /**
     * The component entity keys of the bill: those of its tplentry rows, or, when it has none, those
     * of its template's compentry rows. In row order, without repeats.
     */
    public static List<String> getCompKeyList(DynamicObject billObj) {
        List<String> compKeyList = getCompKeyListByTplEntry(billObj);
        if (!compKeyList.isEmpty()) {
            return compKeyList;
        }
        DynamicObject template = billObj.getDynamicObject("template");
        if (null == template) {
            return compKeyList;
        }
        template = BusinessDataServiceHelper.loadSingle(template.getPkValue(), template.getDynamicObjectType().getName());
        if (null == template) {
            return compKeyList;
        }
        Set<String> compKeySet = new LinkedHashSet<>(16);
        for (DynamicObject row : template.getDynamicObjectCollection("compentry")) {
            addKey(compKeySet, row.get("bizobject"));
        }
        return new ArrayList<>(compKeySet);
    }

    /**
     * The component entity keys of the bill's tplentry rows, in row order, without repeats.
     */
    public static List<String> getCompKeyListByTplEntry(DynamicObject billObj) {
        return getCompKeyListByTplEntry(billObj, false);
    }

    /**
     * Like getCompKeyListByTplEntry(billObj); with attachOnly true only the attached components,
     * whose pds_compreg row (tmp_component) has "isattach" set.
     */
    public static List<String> getCompKeyListByTplEntry(DynamicObject billObj, boolean attachOnly) {
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("tplentry");
        Set<String> attachCompIds = attachOnly ? getAttachCompIds(rows) : null;
        Set<String> compKeySet = new LinkedHashSet<>(16);
        for (DynamicObject row : rows) {
            if (attachOnly) {
                DynamicObject component = row.getDynamicObject("tmp_component");
                if (null == component || !attachCompIds.contains(String.valueOf(component.getPkValue()))) {
                    continue;
                }
            }
            addKey(compKeySet, row.get("tmp_bizobject"));
        }
        return new ArrayList<>(compKeySet);
    }

    /**
     * The ids (as text) of the rows' pds_compreg components that are marked "isattach".
     */
    private static Set<String> getAttachCompIds(DynamicObjectCollection rows) {
        Set<Object> compIds = new HashSet<>(16);
        for (DynamicObject row : rows) {
            DynamicObject component = row.getDynamicObject("tmp_component");
            if (null != component) {
                compIds.add(component.getPkValue());
            }
        }
        Set<String> attachCompIds = new HashSet<>(16);
        if (compIds.isEmpty()) {
            return attachCompIds;
        }
        QFilter qfilter = new QFilter("id", "in", compIds).and("isattach", "=", Boolean.TRUE);
        for (DynamicObject compRow : QueryServiceHelper.query("pds_compreg", "id", qfilter.toArray())) {
            attachCompIds.add(compRow.getString("id"));
        }
        return attachCompIds;
    }

    /**
     * The component data (entity compKey) of the bill, with its entries, or null when there is none.
     */
    public static DynamicObject getCompData(DynamicObject billObj, String compKey) {
        return getComponentData(String.valueOf(billObj.getPkValue()), compKey);
    }

    /**
     * The component data (entity compKey) of the bill with this id, with its entries, or null when
     * there is none.
     */
    public static DynamicObject getComponentData(String billId, String compKey) {
        DynamicObject row = QueryServiceHelper.queryOne(compKey, "id", getComponentQfilter(billId, compKey).toArray());
        if (null == row) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(row.get("id"), compKey);
    }

    /**
     * The condition on entity compKey that selects the component data of the bill: parentid = billId.
     */
    public static QFilter getComponentQfilter(String billId, String compKey) {
        return new QFilter("parentid", "=", billId);
    }

    /**
     * Like getComponentQfilter(billId, compKey), but only the data saved from bills of entity
     * entityKey (pentitykey = entityKey).
     */
    public static QFilter getComponentQfilter(String billId, String entityKey, String compKey) {
        return getComponentQfilter(billId, compKey).and("pentitykey", "=", entityKey);
    }

    /**
     * 采购清单组件标识
     *
     * The entity keys of the enabled registered components (pds_compreg) that hold purchase-list
     * rows: their entry "entryentity" has a "purlist" field. A new set on each call.
     */
    public static Set<String> getPurListCompKeySet() {
        Set<String> compKeySet = new HashSet<>(8);
        QFilter qfilter = new QFilter("enable", "=", "1");
        for (DynamicObject row : QueryServiceHelper.query("pds_compreg", "bizobject", qfilter.toArray())) {
            String compKey = row.getString("bizobject");
            if (null != compKey && isPurListComp(compKey)) {
                compKeySet.add(compKey);
            }
        }
        return compKeySet;
    }

    private static boolean isPurListComp(String compKey) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(compKey);
        if (null == entityType) {
            return false;
        }
        IDataEntityProperty entryProp = entityType.getProperty("entryentity");
        if (!(entryProp instanceof EntryProp)) {
            return false;
        }
        return null != ((EntryProp) entryProp).getDynamicCollectionItemPropertyType().getProperty("purlist");
    }

    /**
     * Adds the entity key held by a bizobject value: its number when it is a row, else its text.
     */
    private static void addKey(Set<String> keySet, Object bizObject) {
        String key = FilterGridUtils.getNumber(bizObject);
        if (null != key) {
            keySet.add(key);
        }
    }
}
