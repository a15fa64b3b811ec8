// Stand-in for the platform (kd.bos): bill parameters, kept as rows of bos_billparameter.
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** A bos_billparameter row: formid (entity number), key (parameter key), value (the stored value). */
public class SystemParamServiceHelper {

    public static final String ENTITY = "bos_billparameter";

    /** The stored value of the form's parameter, or null. */
    public static Object getBillParameter(String formId, String key) {
        QFilter filter = new QFilter("formid", "=", formId);
        filter.and("key", "=", key);
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "id,formid,key,value", filter.toArray());
        return rows.length == 0 ? null : rows[0].get("value");
    }
}
