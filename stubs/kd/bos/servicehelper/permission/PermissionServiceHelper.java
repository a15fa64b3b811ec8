// Stand-in for the platform (kd.bos): org permissions, kept as rows of perm_userorg.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A perm_userorg row grants a user a permission on an org: user (user id), org (org id; 0 means
 * every org), entitynum (blank: any entity), permitem (blank: any permission item).
 */
public class PermissionServiceHelper {

    public static final String ENTITY = "perm_userorg";

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        boolean all = false;
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, "id,user,org,entitynum,permitem",
                new QFilter("user", "=", userId).toArray())) {
            if (!matches(row.getString("entitynum"), entityNum) || !matches(row.getString("permitem"), permItemId)) {
                continue;
            }
            long org = row.getLong("org");
            if (org == 0L) {
                all = true;
            } else if (!orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return new HasPermOrgResult(all, orgs);
    }

    private static boolean matches(String granted, String asked) {
        return granted == null || granted.trim().isEmpty() || granted.equals(asked);
    }
}
