// Stand-in for the platform (kd.bos): the data-permission filters of a list.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserService;

public class PermissionFilterUtil {

    /**
     * For an entity with an "org" field, a filter to the current user's permitted orgs (none when
     * the user holds the permission on every org); no filter for other entities.
     */
    public static List<QFilter> getListPermissionFilters(MainEntityType type, boolean withOrg, String appId,
            String permItemId, UserService userService) {
        List<QFilter> filters = new ArrayList<>();
        if (type == null || type.getProperty("org") == null) {
            return filters;
        }
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
                type.getName(), permItemId);
        if (!perm.hasAllOrgPerm()) {
            filters.add(new QFilter("org", "in", perm.getHasPermOrgs()));
        }
        return filters;
    }
}
