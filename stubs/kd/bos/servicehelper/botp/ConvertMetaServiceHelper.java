// Stand-in for the platform (kd.bos): BOTP conversion rules, kept as rows of botp_convertrule.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** A rule row: source (entity number), target (entity number), name. */
public class ConvertMetaServiceHelper {

    public static final String RULE_ENTITY = "botp_convertrule";

    public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        QFilter filter = new QFilter("source", "=", sourceEntityNumber);
        filter.and("target", "=", targetEntityNumber);
        List<ConvertRuleElement> rules = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(RULE_ENTITY, "id,source,target,name",
                filter.toArray())) {
            rules.add(new ConvertRuleElement(row.getString("id")));
        }
        return rules;
    }
}
