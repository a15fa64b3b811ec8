package kd.scm.pds.common.extfilter;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Config rows for the ext-filter tests: pds_extfilter rows with their entry rows. */
public final class ExtFilterRows {

    private ExtFilterRows() {
    }

    /**
     * A saved, audited and enabled pds_extfilter row for the base data entity, with the stored
     * condition (JSON, may be null) and one enabled plug-in entry per class, in seq order.
     */
    public static DynamicObject extFilter(String number, String basedata, String condition, Class<?>... plugins) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("pds_extfilter");
        row.set("number", number);
        row.set("status", "C");
        row.set("enable", "1");
        row.set("basedata", basedata);
        row.set("filtercondition", condition);
        for (Class<?> plugin : plugins) {
            addRow(row, "entryentity", "entryenable", true, "pluginname", plugin.getName());
        }
        return store(row);
    }

    /** Appends an entry row with the field/value pairs; returns the owner. */
    public static DynamicObject addRow(DynamicObject owner, String entry, Object... fieldValues) {
        DynamicObject row = owner.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return owner;
    }

    /** An ext parameter row (parameter number, value) on the owner's entryentity_para. */
    public static DynamicObject addParameter(DynamicObject owner, String parameter, String value) {
        DynamicObject param = BusinessDataServiceHelper.newDynamicObject("pds_extdata");
        param.set("number", parameter);
        store(param);
        return addRow(owner, "entryentity_para", "parameter", param, "paramvalue", value);
    }

    public static DynamicObject store(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /** Ids of the rows of the entity that the filter selects. */
    public static Set<Long> ids(String entity, QFilter filter) {
        return QueryServiceHelper.query(entity, "id", filter.toArray()).stream().map(r -> r.getLong("id"))
                .collect(Collectors.toSet());
    }

    /** The ids given, or those of the objects given. */
    public static Set<Long> set(Object... objs) {
        return Arrays.stream(objs).map(o -> o instanceof Long ? (Long) o : ((DynamicObject) o).getLong("id"))
                .collect(Collectors.toSet());
    }
}
