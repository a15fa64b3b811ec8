// Stand-in for the platform (kd.bos): code rules, kept as rows of bos_coderule.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * A bos_coderule row numbers the bills of one entity: bizobject (entity number), prefix, length
 * (digits of the serial, at least as many as it needs), currentserial (the last serial given,
 * saved back on each new number). getNumber gives prefix + the next serial, e.g. "QB" + "00001".
 */
public class CodeRuleServiceHelper {

    public static final String ENTITY = "bos_coderule";

    public static boolean isExist(String entityNumber, DynamicObject billObj, String orgId) {
        return rule(entityNumber) != null;
    }

    /** The next number of the entity's rule, or null when it has none. */
    public static synchronized String getNumber(String entityNumber, DynamicObject billObj, String orgId) {
        DynamicObject rule = rule(entityNumber);
        if (rule == null) {
            return null;
        }
        long serial = rule.getLong("currentserial") + 1;
        rule.set("currentserial", serial);
        SaveServiceHelper.save(new DynamicObject[] {rule});
        String prefix = rule.getString("prefix") == null ? "" : rule.getString("prefix");
        int length = rule.getInt("length");
        String digits = String.valueOf(serial);
        StringBuilder number = new StringBuilder(prefix);
        for (int i = digits.length(); i < length; i++) {
            number.append('0');
        }
        return number.append(digits).toString();
    }

    private static DynamicObject rule(String entityNumber) {
        DynamicObject[] rules = BusinessDataServiceHelper.load(ENTITY, "id,bizobject,prefix,length,currentserial",
                new QFilter("bizobject", "=", entityNumber).toArray());
        return rules.length == 0 ? null : rules[0];
    }
}
