// Stand-in for the platform: the data model of a form view, over one object of the form's entity.
package standin.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormModel extends AbstractFormDataModel {

    private final String entityId;
    private final FormView view;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Set<String> changedKeys = new LinkedHashSet<>();
    private int initDepth;
    private boolean dataLoaded;
    private boolean dataChanged;

    /** @param view the view whose plug-ins hear propertyChanged (null for none) */
    public FormModel(String entityId, FormView view) {
        this.entityId = entityId;
        this.view = view;
        this.dataEntity = BusinessDataServiceHelper.newDynamicObject(entityId);
    }

    /** A new object of the entity; a declared billstatus starts saved ("A"). */
    public void createNewData() {
        dataEntity = BusinessDataServiceHelper.newDynamicObject(entityId);
        if (dataEntity.getDataEntityType().getProperty("billstatus") != null) {
            dataEntity.set("billstatus", "A");
        }
        loaded();
    }

    /** The stored object with that pk; false (and new data) when none is stored. */
    public boolean load(Object pk) {
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(pk, entityId);
        if (stored == null) {
            createNewData();
            return false;
        }
        dataEntity = stored;
        loaded();
        return true;
    }

    private void loaded() {
        currentRows.clear();
        dataLoaded = true;
        setDataChanged(false);
    }

    /** The property of a header or entry field (null when the entity has none). */
    public IDataEntityProperty findProperty(String key) {
        return getDataEntityType().findProperty(key);
    }

    /** The entry (or sub-entry) holding the field, or null for a header field. */
    public String entryOf(String key) {
        return entryOf(getDataEntityType(), key);
    }

    private static String entryOf(DynamicObjectType type, String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : type.snapshot()) {
            if (p instanceof DynamicCollectionProperty && !((DynamicCollectionProperty) p).isLinkRows()) {
                DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
                if (item.getProperty(key) != null) {
                    return p.getName();
                }
                String sub = entryOf(item, key);
                if (sub != null) {
                    return sub;
                }
            }
        }
        return null;
    }

    /**
     * The entry of a field addressed with a row: its entry, else (a field not declared anywhere)
     * the header's only entry, else null for the header.
     */
    private String entryOfRowField(String key) {
        String entry = entryOf(key);
        if (entry != null || getDataEntityType().getProperty(key) != null) {
            return entry;
        }
        String only = null;
        for (IDataEntityProperty p : getDataEntityType().snapshot()) {
            if (p instanceof DynamicCollectionProperty && !((DynamicCollectionProperty) p).isLinkRows()) {
                if (only != null) {
                    return null;
                }
                only = p.getName();
            }
        }
        return only;
    }

    /** The entry holding the sub-entry, or null when the entry is on the header. */
    private String parentEntryOf(String entryKey) {
        if (getDataEntityType().getProperty(entryKey) != null) {
            return null;
        }
        return entryOf(entryKey);
    }

    private boolean isEntry(String key) {
        IDataEntityProperty p = findProperty(key);
        return p instanceof DynamicCollectionProperty && !((DynamicCollectionProperty) p).isLinkRows();
    }

    @Override
    public Object getValue(String key) {
        if (isEntry(key)) {
            return getEntryEntity(key);
        }
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        DynamicObject row = getEntryRowEntity(entry, getEntryCurrentRowIndex(entry));
        return row == null ? null : row.get(key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entry = entryOfRowField(key);
        if (entry == null) {
            return getValue(key);
        }
        DynamicObject row = getEntryRowEntity(entry, rowIndex);
        return row == null ? null : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(entry, key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        setValue(entryOfRowField(key), key, value, rowIndex);
    }

    /** Sets the value (a basedata value may be its id, a multi-basedata value ids) and fires propertyChanged. */
    private void setValue(String entry, String key, Object value, int rowIndex) {
        DynamicObject target = entry == null ? dataEntity : getEntryRowEntity(entry, rowIndex);
        if (target == null) {
            throw new IndexOutOfBoundsException("no row " + rowIndex + " in entry " + entry);
        }
        Object oldValue = target.get(key);
        if (oldValue instanceof DynamicObjectCollection) {
            DynamicObjectCollection oldRows = (DynamicObjectCollection) oldValue;
            oldValue = new DynamicObjectCollection(oldRows.getDynamicObjectType(), null);
            ((DynamicObjectCollection) oldValue).addAll(oldRows);
        }
        write(target, key, value);
        Object newValue = target.get(key);
        if (same(oldValue, newValue)) {
            return;
        }
        changedKeys.add(key);
        dataChanged = true;
        if (initDepth == 0 && view != null) {
            IDataEntityProperty property = target.getDataEntityType().getProperty(key);
            ChangeData change = new ChangeData(entry == null ? 0 : rowIndex, target, oldValue, newValue);
            view.firePropertyChanged(new PropertyChangedArgs(property, new ChangeData[] {change}));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof DynamicObjectCollection || b instanceof DynamicObjectCollection) {
            return false;
        }
        return Objects.equals(a, b);
    }

    /** Writes one value the way the form's field takes it. */
    private static void write(DynamicObject target, String key, Object value) {
        IDataEntityProperty p = target.getDataEntityType().getProperty(key);
        if (p instanceof MulBasedataProp) {
            setMulBasedata(target.getDynamicObjectCollection(key), value);
            return;
        }
        if (value instanceof CharSequence && !(value instanceof String)) {
            value = value.toString();
        }
        String fieldType = p instanceof DynamicProperty ? ((DynamicProperty) p).getFieldType() : null;
        if (value instanceof String && (isDecimal(fieldType) || "integer".equals(fieldType) || "long".equals(fieldType))) {
            // a number given as text (e.g. a configured default value) takes the field's type
            value = ((String) value).trim().isEmpty() ? null : new BigDecimal(((String) value).trim());
        }
        if (value != null && ("text".equals(fieldType) || "largetext".equals(fieldType)) && !(value instanceof String)) {
            value = String.valueOf(value);
        } else if (value instanceof Number && !(value instanceof BigDecimal) && isDecimal(fieldType)) {
            value = new BigDecimal(value.toString());
        } else if (value instanceof Number && "integer".equals(fieldType)) {
            value = ((Number) value).intValue();
        } else if (value instanceof Number && "long".equals(fieldType)) {
            value = ((Number) value).longValue();
        }
        target.set(key, value);
    }

    private static boolean isDecimal(String fieldType) {
        return "decimal".equals(fieldType) || "price".equals(fieldType) || "amount".equals(fieldType)
                || "qty".equals(fieldType);
    }

    /** The link rows of a multi-basedata field from ids, basedata objects or link rows. */
    private static void setMulBasedata(DynamicObjectCollection links, Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Object[]) {
            items.addAll(Arrays.asList((Object[]) value));
        } else if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null) {
            items.add(value);
        }
        links.clear();
        for (Object item : items) {
            if (item instanceof DynamicObject
                    && ((DynamicObject) item).getDataEntityType().getProperty("fbasedataid") != null) {
                item = ((DynamicObject) item).get("fbasedataid");
            }
            if (item == null) {
                continue;
            }
            links.addNew().set("fbasedataid", item);
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The includeEntry flag is ignored in this stub, so the same object comes back either way,
     * unlike the platform, where the flag chooses whether entry rows come with the data.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parent = parentEntryOf(entryKey);
        if (parent == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = getEntryRowEntity(parent, getEntryCurrentRowIndex(parent));
        return parentRow == null ? new DynamicObjectCollection() : parentRow.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /** The row last focused, created or set current; else the first row (-1 when there is none). */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int count = getEntryRowCount(entryKey);
        Integer row = currentRows.get(entryKey);
        if (row != null && row < count) {
            return row;
        }
        return count > 0 ? 0 : -1;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        newEntryRow(entryKey, rows);
        dataChanged = true;
        int row = rows.size() - 1;
        currentRows.put(entryKey, row);
        return row;
    }

    /** Appends one row per setter row with its values (no propertyChanged); returns the new rows. */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] created = new int[valueSetter.getCount()];
        for (int i = 0; i < created.length; i++) {
            DynamicObject row = newEntryRow(entryKey, rows);
            for (Map.Entry<String, Object> value : valueSetter.getRow(i).entrySet()) {
                write(row, value.getKey(), value.getValue());
            }
            created[i] = rows.size() - 1;
        }
        if (created.length > 0) {
            dataChanged = true;
        }
        return created;
    }

    /** A new row of the entry's declared row type (also when the collection was replaced by one of another type). */
    private DynamicObject newEntryRow(String entryKey, DynamicObjectCollection rows) {
        IDataEntityProperty p = findProperty(entryKey);
        if (!(p instanceof DynamicCollectionProperty)
                || ((DynamicCollectionProperty) p).getItemType() == rows.getDynamicObjectType()) {
            return rows.addNew();
        }
        DynamicObject row = new DynamicObject(((DynamicCollectionProperty) p).getItemType());
        rows.add(row);
        if (row.getDataEntityType().getProperty("seq") != null) {
            row.set("seq", rows.size());
        }
        return row;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        deleteEntryRows(entryKey, new int[] {rowIndex});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
                dataChanged = true;
            }
        }
        currentRows.remove(entryKey);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (!rows.isEmpty()) {
            rows.clear();
            dataChanged = true;
        }
        currentRows.remove(entryKey);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        if (initDepth > 0) {
            initDepth--;
        }
    }

    @Override
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
        if (!dataChanged) {
            changedKeys.clear();
        }
    }

    /** The display names of the fields set since the data was loaded, saved or marked unchanged. */
    @Override
    public String getChangeDesc() {
        List<String> names = new ArrayList<>();
        for (String key : changedKeys) {
            IDataEntityProperty p = findProperty(key);
            names.add(p == null ? key : String.valueOf(p.getDisplayName()));
        }
        return String.join(", ", names);
    }

    /** The model is its own cache: nothing to refresh. */
    @Override
    public void updateCache() {
    }
}
