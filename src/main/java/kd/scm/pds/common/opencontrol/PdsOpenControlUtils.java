/*
 * Static helpers for controlled bid opening on a procurement project. They build, de-duplicate and
 * delete detail rows for three entities: bidder decryption, supplier encryption and bid opening.
 * They read the opening and decryption roles from the project's schemes and move detail rows to
 * new bidders when role members change. They also build query filters and head-count messages. The
 * create methods share a PdsOpenControlContext whose key sets, code map and existing supplier ids
 * they change. New rows are only added to the caller's list, and saving is left to the caller.
 */
package kd.scm.pds.common.opencontrol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.mytask.SrcMyTaskContext;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.RandomUtils;
import kd.scm.pds.common.util.SupplierUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static; any state shared between calls lives in the contexts and maps the caller
 * passes in.
 */
public class PdsOpenControlUtils {

    /**
     * Removes every pds_encryptdetail row for the context's project and entity id, whatever their
     * package, supplier or bidder.
     */
    public static void deleteEncryptDetail(ExtPluginContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        qfilter.and("entityid", "=", context.getEntityId());
        DeleteServiceHelper.delete("pds_encryptdetail", qfilter.toArray());
    }

    public static void deleteSupEncryptDetail(ExtPluginContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        qfilter.and("entityid", "=", context.getEntityId());
        DeleteServiceHelper.delete("pds_supencryptdetail", qfilter.toArray());
    }

    /**
     * 删除 bid open detail
     * 
     * @param context
     * @param supplierIds
     */
    public static void deleteBidOpenDetail(ExtPluginContext context, Set<Long> supplierIds) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        qfilter.and("entityid", "=", context.getEntityId());
        // A null or empty supplier set adds no supplier condition, so every row of the project and
        // entity is deleted, not none.
        if (null != supplierIds && supplierIds.size() > 0) {
            qfilter.and("supplier", "in", supplierIds);
        }
        DeleteServiceHelper.delete("pds_bidopendetail", qfilter.toArray());
    }

    /**
     * Appends one unsaved decryption row per distinct package/supplier/bidder/open-type key; with
     * isAutoEncrypt the row is filled as already encrypted, with the code keyed by the bidder.
     */
    public static void createEncryptDetail(PdsOpenControlContext context, long packageId, long supplierId, long bidderId,
            String openType, List<DynamicObject> objList, boolean isAutoEncrypt) {
        // 构建新的key
        String key = buildKey(packageId, supplierId, bidderId, openType);
        // 如果不需要新增
        if (!context.getExistEncryptKeys().add(key)) {
            return;
        }
        // 新增
        DynamicObject newObj = newDynamicObject(context, "pds_encryptdetail", packageId,
                supplierId, bidderId, openType);
        if (isAutoEncrypt) {
            autoEncrypt(context, newObj, bidderId, 0L);
        }
        objList.add(newObj);
    }

    public static void createSupEncryptDetail(PdsOpenControlContext context, long packageId, long supplierId,
            long bidderId, String openType, List<DynamicObject> objList, boolean isAutoEncrypt) {
        // 构建新的key
        String key = buildKey(packageId, supplierId, bidderId, openType);
        // 如果不需要新增
        if (!context.getExistSupEncryptKeys().add(key)) {
            return;
        }
        // 新增
        DynamicObject newObj = newDynamicObject(context, "pds_supencryptdetail", packageId,
                supplierId, bidderId, openType);
        // The context's supplier users are copied into the multi-value field supplieruser only
        // when there are any; otherwise the field is left unset.
        if (context.getSupplierusers().size() > 0) {
            MultiBasedataUtils.setMultiBasedataForObject(newObj, context.getSupplierusers(),
                    "supplieruser");
        }
        if (isAutoEncrypt) {
            // The bidder is passed as 0 so the code is keyed by supplier: one supplier gets the
            // same code for all its packages and open types within this context.
            autoEncrypt(context, newObj, 0L, supplierId);
        }
        objList.add(newObj);
    }

    public static void createBidOpenDetail(PdsOpenControlContext context, long packageId, long supplierId, long bidderId,
            String openType, List<DynamicObject> objList) {
        // 构建新的key
        String key = buildKey(packageId, supplierId, bidderId, openType);
        // 如果不需要新增
        if (!context.getExistOpenKeys().add(key)) {
            return;
        }
        // 新增
        DynamicObject newObj = newDynamicObject(context, "pds_bidopendetail", packageId,
                supplierId, bidderId, openType);
        objList.add(newObj);
    }

    /**
     * Creates an entity object and fills the shared key columns; entityid comes from the context,
     * so every row built with one context carries the same entity id.
     */
    public static DynamicObject newDynamicObject(PdsOpenControlContext context, String entityName, long packageId,
            long supplierId, long bidderId, String openType) {
        DynamicObject newObj = BusinessDataServiceHelper.newDynamicObject(entityName);
        // 设置主键
        PdsCommonUtils.setPrimaryKey(newObj);
        newObj.set("project", context.getProjectId());
        newObj.set("package", packageId);
        newObj.set("supplier", supplierId);
        newObj.set("bidder", bidderId);
        newObj.set("opentype", openType);
        newObj.set("entityid", context.getEntityId());
        return newObj;
    }

    /**
     * Picks the id that owns the code: bidderId if positive, else supplierId. The codeMap cache
     * means the same id always gets the same code within one context. For example, bidder 1001 on
     * packages A and B gets one code. When both ids are 0, a fresh code is made each time and not
     * cached. The plain code is stored AES-encrypted in encryptcode and as readable localized text
     * in encryptcode2.
     */
    public static void autoEncrypt(PdsOpenControlContext context, DynamicObject newObj, long bidderId,
            long supplierId) {
        String encryptCode = null;
        long codeId = (bidderId > 0L) ? bidderId : supplierId;
        if (codeId > 0L) {
            encryptCode = context.getCodeMap().get(codeId);
            if (null == encryptCode) {
                encryptCode = RandomUtils.generateRandomCode(6, new HashSet<String>());
                context.getCodeMap().put(codeId, encryptCode);
            }
        } else {
            // 生成新的解密验证码
            encryptCode = RandomUtils.generateRandomCode(6, new HashSet<String>());
        }
        newObj.set("isencrypt", "1");
        newObj.set("encryptdate", TimeServiceHelper.now());
        newObj.set("encryptcode", EncrypterFactory.getAesEncrypter().encrypt(encryptCode));
        newObj.set("encryptcode2",
                String.format(ResManager.loadKDString("解密验证码：%1$s", "PdsOpenControlUtils_2", "scm-pds-common"), encryptCode));
    }

    /**
     * Joins the four values with underscores, for example package 10, supplier 20, bidder 0 and
     * open type "2" give "10_20_0_2". getExistKeySet builds keys with the same layout, so stored
     * rows and new rows can be compared by string.
     */
    public static String buildKey(long packageId, long supplierId, long bidderId,
            String openType) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(packageId)).append('_');
        sb.append(String.valueOf(supplierId)).append('_');
        sb.append(String.valueOf(bidderId)).append('_');
        sb.append(openType);
        return sb.toString();
    }

    /**
     * 获取Map<Long, List<DynamicObject>> [业务角色Id,成员行]
     * 
     * @param context
     * @return
     */
    public static Map<Long, List<DynamicObject>> getBizRoleMap(ExtPluginContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        // 业务角色大于 0
        qfilter.and("bizrole", ">", 0);
        String selectFields = DynamicObjectUtil.getSelectfields("src_memberclarify", false);
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_memberclarify", selectFields,
                qfilter.toArray());
        if (rows.length == 0) {
            return Collections.emptyMap();
        }
        Map<Long, List<DynamicObject>> returnMap = Arrays.asList(rows).stream()
                .collect(Collectors.groupingBy(e -> e.getLong("bizrole.id")));
        return returnMap;
    }

    /**
     * Loads the project's invited suppliers, skipping those already in the context's existing
     * supplier ids, and groups them by supplier id. Run getExistKeySet first so that set is
     * filled; the set must not be null.
     */
    public static Map<Long, List<DynamicObject>> getSupplierMap(PdsOpenControlContext context) {
        QFilter qfilter = new QFilter("billid", "=", context.getProjectId());
        qfilter.and("isinvite", "=", "1");
        qfilter.and("supplier", "not in", context.getExistSupplierIds());
        String selectFields = DynamicObjectUtil.getSelectfields("src_bidopensupplier", false);
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidopensupplier", selectFields,
                qfilter.toArray());
        if (rows.length == 0) {
            return Collections.emptyMap();
        }
        Map<Long, List<DynamicObject>> returnMap = Arrays.asList(rows).stream()
                .collect(Collectors.groupingBy(e -> e.getLong("supplier.id")));
        return returnMap;
    }

    /**
     * Returns the distinct package ids of the project's bid-opening packages; the set is immutable
     * when empty.
     */
    public static Set<Long> getPackageSet(ExtPluginContext context) {
        QFilter qfilter = new QFilter("billid", "=", context.getProjectId());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopenpackage",
                "package.id", qfilter.toArray());
        if (rows.size() == 0) {
            return Collections.emptySet();
        }
        Set<Long> returnSet = rows.stream().map(e -> e.getLong("package.id"))
                .collect(Collectors.toSet());
        return returnSet;
    }

    /**
     * 标书类型是否匹配
     * 
     * @param context
     * @param mytaskObj
     * @param openType
     * @return
     */
    public static boolean isBidTypeMatch(PdsOpenControlContext context, DynamicObject mytaskObj, String openType) {
        // 标书类型
        Set<Long> bizTypeSet = MultiBasedataUtils.getBasedataIdSet(mytaskObj, "biztype");
        if (null == bizTypeSet || bizTypeSet.size() == 0) {
            // 为空，则为全部匹配
            return true;
        }
        for (long bidTypeId : bizTypeSet) {
            if (context.getOpentypeBidtypeMap().get(openType).contains(bidTypeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the keys of rows already stored for the project in the given entity, and adds their
     * supplier ids to the context as a side effect. groupingBy is used only to get distinct keys.
     * A fresh mutable HashSet is returned even when empty, so callers can add to it.
     */
    public static Set<String> getExistKeySet(PdsOpenControlContext context, String entityName) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        String selectFields = "package.id,supplier.id,bidder.id,opentype";
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, selectFields, qfilter.toArray());
        if (rows.size() == 0) {
            return new HashSet<String>();
        }
        // 获取已有的SupplierId set 并设置到Context,作为过滤标准,过滤掉不需要新增的供应商
        Set<Long> supplierIds = rows.stream().map(e -> e.getLong("supplier.id"))
                .collect(Collectors.toSet());
        // addAll never clears the set, so calls for different entity names add to the same
        // existing-supplier set.
        context.getExistSupplierIds().addAll(supplierIds);
        // 生成 Key 放入到 Set 中
        Map<String, List<DynamicObject>> keyMap = rows.stream()
                .collect(Collectors.groupingBy(e -> e.getString("package.id") + '_'
                        + e.getString("supplier.id") + '_' + e.getString("bidder.id")
                        + '_' + e.getString("opentype")));
        return new HashSet<>(keyMap.keySet());
    }

    /**
     * Matches rows whose bidder is the current user, or whose bidder is empty (0) and whose
     * supplieruser field holds one of the supplier users linked to the current user.
     */
    public static QFilter getSupEncryptUserFilter() {
        // 获取当前供应商用户对应有效供应商用户
        Set<Long> supplierUserIds = SupplierUtil.getSupplierUserIdsByCurrUserId();
        // 过滤条件：解密人为当前用户，或解密人为空且供应商用户包含当前用户对应的供应商用户
        QFilter userFilter = new QFilter("bidder", "=",
                RequestContext.get().getCurrUserId());
        QFilter supUserFilter = ExtFilterUtils.getMultiBaseDataFilter("supplieruser",
                supplierUserIds);
        QFilter userFilter2 = new QFilter("bidder", "=", 0L).and(supUserFilter);
        userFilter.or(userFilter2);
        return userFilter;
    }

    /**
     * Collects the distinct ids of each column into the task context. Zero ids and blank open
     * types are dropped, so a row with no package adds nothing to the package set.
     */
    public static void getHandleInfo(DynamicObjectCollection rows, SrcMyTaskContext context) {
        context.setHandleIds(rows.stream().filter(e -> e.getLong("id") > 0).map(e -> e.getLong("id"))
                .collect(Collectors.toSet()));
        context.setProjectIds(rows.stream().filter(e -> e.getLong("project.id") > 0)
                .map(e -> e.getLong("project.id")).collect(Collectors.toSet()));
        context.setPackageIds(rows.stream().filter(e -> e.getLong("package.id") > 0)
                .map(e -> e.getLong("package.id")).collect(Collectors.toSet()));
        context.setSupplierIds(rows.stream().filter(e -> e.getLong("supplier.id") > 0)
                .map(e -> e.getLong("supplier.id")).collect(Collectors.toSet()));
        context.setOpenTypes(rows.stream().filter(e -> !StringUtils.isBlank(e.getString("opentype")))
                .map(e -> e.getString("opentype")).collect(Collectors.toSet()));
    }

    /**
     * Packs the collected id sets and the verify message under the field names they came from.
     */
    public static Map<String, Object> getHandleInfoMap(SrcMyTaskContext context) {
        Map<String, Object> handleInfoMap = new HashMap<>(4);
        handleInfoMap.put("id", context.getHandleIds());
        handleInfoMap.put("project", context.getProjectIds());
        handleInfoMap.put("package", context.getPackageIds());
        handleInfoMap.put("supplier", context.getSupplierIds());
        handleInfoMap.put("opentype", context.getOpenTypes());
        handleInfoMap.put("message", context.getVerifyMessage());
        return handleInfoMap;
    }

    /**
     * Maps an operation key to an open type: "aptopen" gives "1" and "bizopen" gives "3".
     * "allopen", "tecopen" and any other key give "2". These match the type keys used by
     * getSchemeRoleMap.
     */
    public static String getOpenTypeByOpkey(String opKey) {
        String openType = "2";
        if ("aptopen".equals(opKey)) {
            openType = "1";
        } else if ("allopen".equals(opKey) || "tecopen".equals(opKey)) {
            openType = "2";
        } else if ("bizopen".equals(opKey)) {
            openType = "3";
        }
        return openType;
    }

    /**
     * Always limits to the project, the context's open type and rows that are not terminated.
     * Package and supplier limits are added only when their id lists are non-empty, so an empty
     * list means no limit rather than no rows. getManageType must not be null.
     */
    public static QFilter getBaseFilter(PdsOpenControlContext context, boolean isControlByPkg) {
        QFilter baseFilter = new QFilter("project", "=", context.getProjectId());
        // 开标类型
        baseFilter.and("opentype", "=", context.getOpenType());
        // 有效
        baseFilter.and("isterminate", "=", "0");

        // 如果按标包控制，则增加标包过滤
        if (isControlByPkg && context.getManageType().equals("2") && null != context.getOpenPackageIds()
                && context.getOpenPackageIds().size() > 0) {
            baseFilter.and("package", "in", context.getOpenPackageIds());
        }
        // 如果是供应商维度
        if (context.isOpenBySupplier() 
                && null != context.getOpenSupplierIds() 
                && context.getOpenSupplierIds().size() > 0) {
            baseFilter.and("supplier", "in", context.getOpenSupplierIds());
        }
        return baseFilter;
    }

    /**
     * 验证完成数量
     * 
     * @param title
     * @param passType
     * @param finishNum
     * @param allNum
     */
    public static StringBuilder verifyFinishNum(String title, String passType, int finishNum, int allNum) {
        StringBuilder sb = new StringBuilder();
        switch (passType) {
            case "1":
                if (finishNum == 0) {
                    sb.append(buildMessage(title, finishNum, 1));
                }
                break;
            case "2":
                if (finishNum < PdsCommonUtils.getMoreThanHalfCount(allNum)) {
                    sb.append(buildMessage(title, finishNum, PdsCommonUtils.getMoreThanHalfCount(allNum)));
                }
                break;
            case "3":
                if (finishNum < allNum) {
                    sb.append(buildMessage(title, finishNum, allNum));
                }
                break;
            default:
                break;
        }
        return sb;
    }

    /**
     * Formats the localized text with the title, the actual count and the required count.
     */
    private static StringBuilder buildMessage(String title, int count1, int count2) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(
                ResManager.loadKDString("当前%1$s人数为(%2$s), 不符合最低人数要求(%3$s)", "PdsOpenControlUtils_0", "scm-pds-common"), title,
                count1, count2));
        return sb;
    }

    /**
     * Returns true only when the project uses opening control and its open status is one of the
     * four listed values. A supplier-encryption row must also exist for this project and supplier
     * that is not yet encrypted or not yet decrypted, with supplieruser holding one of the current
     * user's supplier users.
     */
    public static boolean isExistsSupUnProcessTask(DynamicObject billObj) {
        // 1.获取开标序列控制信息，如果是，则进行下一步逻辑校验
        if (!billObj.getBoolean("project.isopencontrol")) {
            return false;
        }
        // 2.如果项目的开标状态是未开标、技术开标、商务开标或开标，则进行校验, 否则返回
        String openStatus = billObj.getString("project.openstatus");
        if (!(BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus)
                || BidOpenStatusEnums.TECOPEN.getValue().equals(openStatus)
                || BidOpenStatusEnums.BIZOPEN.getValue().equals(openStatus)
                || BidOpenStatusEnums.OPEN.getValue().equals(openStatus))) {
            return false;
        }
        // 3.校验本供应商是否存在，未加密或未解密的数据，如果存在，则返回true
        long projectId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("project"));
        QFilter qfilters = new QFilter("project", "=", Long.valueOf(projectId));
        // The OR is built as its own filter so it nests inside the AND chain: project AND (not
        // encrypted OR not decrypted) AND supplier AND user.
        qfilters.and(new QFilter("isencrypt", "=", "0").or("isdecrypt", "=", "0"));

        long supplierId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("supplier"));
        qfilters.and("supplier", "=", Long.valueOf(supplierId));

        QFilter userFilter = ExtFilterUtils.getMultiBaseDataFilter("supplieruser",
                SupplierUtil.getSupplierUserIdsByCurrUserId());
        qfilters.and(userFilter);
        return QueryServiceHelper.exists("pds_supencryptdetail", qfilters.toArray());
    }

    /**
     * 从项目的开标方案获取开标角色和解密角色
     * 
     * @param projectId 项目Id
     */
    public static void getSchemeRoleMap(long projectId, Map<String, Set<Long>> openRoleMap,
            Map<String, Set<Long>> encryptRoleMap) {
        DynamicObject baseInfoObj = BusinessDataServiceHelper.loadSingle(projectId,
                "src_project_base");
        if (null == baseInfoObj) {
            return;
        }
        // 如果没勾选开标控制
        if (!baseInfoObj.getBoolean("isopencontrol")) {
            return;
        }
        getRoleSet(baseInfoObj, "aptscheme", "1", openRoleMap, encryptRoleMap);
        getRoleSet(baseInfoObj, "tecscheme", "2", openRoleMap, encryptRoleMap);
        getRoleSet(baseInfoObj, "bizscheme", "3", openRoleMap, encryptRoleMap);
    }

    /**
     * Reads role ids from the scheme's multi-value role fields; put replaces any set stored
     * earlier for the type. An empty role list leaves no entry, so a missing key means no roles
     * are set up for that type.
     */
    public static void getRoleSet(DynamicObject baseInfoObj, String schemeField, String type,
            Map<String, Set<Long>> openRoleMap, Map<String, Set<Long>> encryptRoleMap) {
        DynamicObject schemeObj = baseInfoObj.getDynamicObject(schemeField);
        if (null == schemeObj) {
            return;
        }
        // 开标角色
        DynamicObjectCollection rows = schemeObj.getDynamicObjectCollection("openrole");
        if (rows.size() > 0) {
            openRoleMap.put(type, rows.stream().map(e -> e.getLong("fbasedataid.id")).collect(Collectors.toSet()));
        }
        // 解密角色
        rows = schemeObj.getDynamicObjectCollection("encryptrole");
        if (rows.size() > 0) {
            encryptRoleMap.put(type,
                    rows.stream().map(e -> e.getLong("fbasedataid.id")).collect(Collectors.toSet()));
        }
    }

    /**
     * Loads the project's rows that are not terminated. Decryption rows must also be not yet
     * decrypted, and bid-opening rows not yet opened; supplier-encryption rows get only the
     * project and terminate conditions. Only rows that were changed are saved, in one batch.
     */
    public static void updateBidder(long projectId, Map<String, Map<Long, Long>> openRoleUserMap,
            String entityName) {
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("isterminate", "=", "0");
        if ("pds_encryptdetail".equals(entityName)) {
            qfilter.and("isdecrypt", "=", "0");
        }
        if ("pds_bidopendetail".equals(entityName)) {
            qfilter.and("isbidopen", "=", "0");
        }
        DynamicObject[] rows = PdsCommonUtils.loadBillObjsByQFilter(entityName, qfilter);
        if (null == rows || rows.length == 0) {
            return;
        }
        List<DynamicObject> objList = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            updateBidder(entityName, row, openRoleUserMap, objList);
        }
        if (objList.size() > 0) {
            PdsCommonUtils.saveDynamicObjects(objList);
        }
    }

    /**
     * Looks up the old-to-new bidder map for the row's open type, then the new bidder for the
     * row's current bidder. For example, with map {"2": {100→200}}, a type "2" row with bidder 100
     * becomes bidder 200 and is queued. Rows whose mapped id is not positive are left out.
     */
    public static void updateBidder(String entityName, DynamicObject row,
            Map<String, Map<Long, Long>> roleUserMap, List<DynamicObject> objList) {
        String openType = row.getString("opentype");
        Map<Long, Long> userMap = roleUserMap.get(openType);
        if (null == userMap || userMap.size() <= 0) {
            return ;
        }
        long newBidderId = PdsCommonUtils.object2Long(userMap.get(row.getLong("bidder.id")));
        if (newBidderId <= 0) {
            return;
        }
        row.set("bidder", newBidderId);
        // When a decryption row is already encrypted, its code, date and flag are cleared so the
        // row reads as not encrypted for the new bidder.
        if ("pds_encryptdetail".equals(entityName)
                && row.getString("isencrypt").equals("true")) {
            row.set("encryptcode", null);
            row.set("isencrypt", "0");
            row.set("encryptdate", null);
        }
        objList.add(row);
    }

    /**
     * Each change entry is tried against all three open types, since one role can appear in the
     * schemes of several types.
     */
    public static void getRoleUserMap(DynamicObject proManChgObj, Map<String, Set<Long>> openRoleMap, 
            Map<String, Set<Long>> encryptRoleMap, Map<String, Map<Long, Long>> openRoleUserMap,
            Map<String, Map<Long, Long>> encryptRoleUserMap) {
        DynamicObjectCollection rows = proManChgObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            // 资信标
            addUserKeyToMap("1", row, openRoleMap, encryptRoleMap, openRoleUserMap, encryptRoleUserMap);
            // 技术标
            addUserKeyToMap("2", row, openRoleMap, encryptRoleMap, openRoleUserMap, encryptRoleUserMap);
            // 商务标
            addUserKeyToMap("3", row, openRoleMap, encryptRoleMap, openRoleUserMap, encryptRoleUserMap);
        }
    }

    public static void addUserKeyToMap(String type, DynamicObject row, Map<String, Set<Long>> openRoleMap,
            Map<String, Set<Long>> encryptRoleMap, Map<String, Map<Long, Long>> openRoleUserMap,
            Map<String, Map<Long, Long>> encryptRoleUserMap) {
        long bizroleId = row.getLong("bizrole.id");
        long bidderId = row.getLong("bidder.id");
        long newBidderId = row.getLong("newbidder.id");
        // Entries missing the role, the old bidder or the new bidder add nothing to either map.
        if (bizroleId == 0 || bidderId == 0 || newBidderId == 0) {
            return;
        }
        // 开标角色
        addUserKeyToMap(type, bizroleId, bidderId, newBidderId, openRoleMap, openRoleUserMap);
        // 解密角色 
        addUserKeyToMap(type, bizroleId, bidderId, newBidderId, encryptRoleMap, encryptRoleUserMap);
    }

    /**
     * Records old to new bidder only when the role is set up for this type. A later entry with the
     * same old bidder overwrites an earlier one.
     */
    public static void addUserKeyToMap(String type, long bizroleId, long bidderId, long newBidderId,
            Map<String, Set<Long>> roleMap, Map<String, Map<Long, Long>> roleUserMap) {
        if (null != roleMap.get(type) && roleMap.get(type).contains(bizroleId)) {
            // 该类型下角色对应的新旧人员
            Map<Long, Long> userMap = roleUserMap.get(type);
            if (null == userMap) {
                userMap = new HashMap<>();
            }
            userMap.put(bidderId, newBidderId);
            // The put is needed when the map was just created here; putting back an existing map
            // changes nothing.
            roleUserMap.put(type, userMap);
        }
    }

}
