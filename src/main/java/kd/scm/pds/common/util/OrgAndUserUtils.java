/*
 * Resolves organisation and user relations through platform services. It covers a user's direct
 * superior, a default permitted business org for the current user, and org id lists widened
 * through the "02" org view by a level code. getAllLevelPurOrgIds hands levels "3" and "4" to
 * getOrgByDirectSuperior; the other methods stand alone.
 */
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgAndUserUtils {

    /**
     * 获取员工的直接上级bos_user，主任职任职，获取不到再取兼任任职
     *
     * @param userId 用户id
     * @return 上级id
     */
    public static long getSuperiorIdByUserId(long userId) {
        // Selecting entry fields yields one row per position entry of the user, so each row
        // carries that entry's part-time flag and superior.
        DynamicObjectCollection superiorRows = QueryServiceHelper.query("bos_user", "id,entryentity.ispartjob,entryentity.superior", new QFilter[]{new QFilter("id", "=", userId)});
        // 主任职
        for (DynamicObject row : superiorRows) {
            boolean ispartjob = row.getBoolean("entryentity.ispartjob");
            if (!ispartjob) {
                long superiorId = row.getLong("entryentity.superior");
                if (superiorId > 0) {
                    return superiorId;
                }
            }
        }
        // 兼任职
        for (DynamicObject row : superiorRows) {
            long superiorId = row.getLong("entryentity.superior");
            if (superiorId > 0) {
                return superiorId;
            }
        }
        return 0;
    }

    /**
     * 获取有权限、可用的业务组织id
     * @param entityName 操作的实体
     * @param orgViewType 组织视图类型
     * @return 组织id
     */
    public static long getHasPermBizOrgId(String entityName, String orgViewType) {
        // Tries three choices in order. First, the current org, if it is in the view's org list.
        // Next, the first org of that list, if the user has all-org permission. Last, the first
        // org in both lists. It returns 0 when none applies.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        List<Long> bizOrgIds = orgService.getAllOrgByViewNumber(orgViewType,false);
        if(CollectionUtils.isEmpty(bizOrgIds)){
            return 0L;
        }
        // 判断当前用户组织是否在bizOrgId集合内 若在直接返回
        if(bizOrgIds.contains(RequestContext.get().getOrgId())){
            return RequestContext.get().getOrgId();
        }
        // 判断当前用户拥有业务组织操作权限
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), null, entityName, "47150e89000000ac");
        if (hasPermOrgResult.hasAllOrgPerm()) {
            return bizOrgIds.get(0);
        }
        // The empty check also covers a null result.
        List<Long> orgList = PdsCommonUtils.getIntersectList(bizOrgIds, hasPermOrgResult.getHasPermOrgs());
        if (null == orgList || orgList.size() == 0) {
            return 0L;
        }
        return orgList.get(0);
    }

    /**
     * 查询所有的采购组织（包含父级和子级）
     * @param currentOrgIds 当前组织
     * @param orgLevel 级别
     * @return 组织id集合
     */
    public static List<Long> getAllLevelPurOrgIds(List<Long> currentOrgIds, String orgLevel) {
        // Null or empty input gives a new empty list. Level "1" and unknown levels return the
        // caller's own list object. A null orgLevel throws NullPointerException from the switch.
        if (null == currentOrgIds || currentOrgIds.size() == 0) {
            return new ArrayList<>();
        }
        switch (orgLevel) {
            // 本级
            case "1":
                return currentOrgIds;
            // 本级+下级
            case "2":
                return OrgUnitServiceHelper.getAllSubordinateOrgs("02", currentOrgIds, true);
            // 本级+上级（直接上级）、本级+上级（所有上级）
            case "3":
            case "4":
                return getOrgByDirectSuperior(currentOrgIds, orgLevel);
            default:
                return currentOrgIds;
        }
    }

    /**
     * 获取直接上级的采购组织信息
     * @param currentOrgIds 当前组织
     * @param orgLevel 级别
     * @return 组织id集合
     */
    public static List<Long> getOrgByDirectSuperior(List<Long> currentOrgIds, String orgLevel) {
        // 本级
        List<Long> allOrgIds = PdsCommonUtils.buildList(currentOrgIds);
        //获取当前组织的直接上级组织
        Map<Long, Long> directSuperiorOrgMap = OrgUnitServiceHelper.getDirectSuperiorOrg("02", currentOrgIds);
        // Results start from buildList of the current ids. Each org then adds its superior's
        // subordinates, and nothing here removes duplicates, so an org reached from two current
        // orgs appears twice.
        for (long currentOrgId : currentOrgIds) {
            //没有上级组织时取当前组织
            long parentOrgId = directSuperiorOrgMap.getOrDefault(currentOrgId, currentOrgId);
            // A superior id of 0 is replaced by the fixed id 100000 before the subordinate query.
            if (parentOrgId == 0) {
                //上级组织id为0时取100000
                parentOrgId = 100000L;
            }
            List<Long> parentOrgIds = new ArrayList<>();
            parentOrgIds.add(parentOrgId);
            // 直接上级则不查询子级，所有上级查询子级
            if ("3".equals(orgLevel)) {
                allOrgIds.addAll(OrgUnitServiceHelper.getAllSubordinateOrgs("02", parentOrgIds, false));
            } else {
                allOrgIds.addAll(OrgUnitServiceHelper.getAllSubordinateOrgs("02", parentOrgIds, true));
            }
        }
        return allOrgIds;
    }

}
