/*
 * Provides static helpers for the sourcing forms and plugins. They walk a form view's parent chain
 * to find the owning project, build and combine QFilter conditions, and convert loosely typed
 * values to long, int, boolean, BigDecimal, String, Date or DynamicObject. They also copy field
 * values between DynamicObjects, data models and TableValueSetters, and wrap the platform's save,
 * delete, code-rule and operation services. The class holds no fields of its own. Shared state
 * lives in the PdsObjectPools cache (extension data, the ISV id, flow-config entries) and in page
 * caches passed in by callers. Many lookups answer with null, 0 or an empty collection instead of
 * throwing, so callers must check what comes back.
 */
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.list.BillList;
import kd.bos.logging.BizLog;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extplugin.ExtPluginContext;

import net.sf.json.JSONArray;

/**
 * @desc 工具类
 */
public class PdsCommonUtils {

    /**
     * 设置实体对象主键
     * @param entryObj
     */
    public static void setPrimaryKey(DynamicObject entryObj) {
        // Asks the ORM to give the object a primary key, so it can be referenced by id, for
        // example by child rows, before it is saved.
        ORM.create().setPrimaryKey(entryObj);
    }


    /**设置父页面刷新 -- 最多往上找四级
     * @param view
     */
    public static void refreshParentView(IFormView view) {
        // Walks up at most four parent levels. Each step finds the parent through the current
        // view's parent page id, and the loop stops early once no parent is found.
        IFormView currView = view;
        for (int i = 0; i < 4; i++) {
            IFormView parentView =  currView.getViewNoPlugin(currView.getFormShowParameter().getParentPageId());
            if (parentView == null) {
                break;
            }

            // 处理src单据的情况
            if (isSourceEntity(parentView)) {
                parentView = currView.getParentView();
                parentView.invokeOperation("refresh");
                view.sendFormAction(parentView);
            }

            // The next level starts from the parent just used: the one found by page id, or the
            // one from getParentView after a refresh. Each iteration therefore moves exactly one
            // level up.
            currView =  parentView;
        }
    }

    /**
     * 判断是否源单数据实体
     *
     * @param view
     * @return
     */
    private static boolean isSourceEntity(IFormView view) {

        // Entities registered as a business object in pds_compreg are excluded first, so component
        // pages are not refreshed even when they share a sourcing prefix. This costs one database
        // query per call.
        String entityId = view.getEntityId();

        // pds_compreg
        if (isCompReg(entityId)) {
            return false;
        }
        // Entity ids are expected to be at least four characters long, because substring(0, 4)
        // throws StringIndexOutOfBoundsException on shorter ids.
        String prefix = entityId.substring(0, 4);

        // The bos_ prefix is accepted here in addition to pds_, src_ and tnd_, whereas
        // isSourceEntityView accepts only the three sourcing prefixes.
        if ("pds_".equals(prefix) || "src_".equals(prefix) || "tnd_".equals(prefix) || "bos_".equals(prefix)) {
            return true;
        }
        return false;

    }

    /**
     * 判断是否寻源相关实体页面
     * @param view
     * @return
     */
    public static boolean isSourceEntityView(IFormView view) {

        String entityId = view.getEntityId();

        // src_projectcard is rejected by its exact id before the prefix test, although its prefix
        // alone would pass.
        if (Objects.equals(entityId, "src_projectcard")) {
            return false;
        }

        String prefix = entityId.substring(0, 4);

        if ("pds_".equals(prefix) || "src_".equals(prefix) || "tnd_".equals(prefix)) {
            return true;
        }
        return false;

    }

    private static boolean isCompReg(String entityKey) {
        // True when any pds_compreg row has its bizobject equal to the given entity key.
        QFilter entityFilter = new QFilter("bizobject", QCP.equals, entityKey);
        return QueryServiceHelper.exists("pds_compreg", entityFilter.toArray());
    }

    /**判断寻源单是否已经关闭或者终止
     * @param projectId
     * @return
     */
    public static boolean isCloseOrTerminated(long projectId) {
        // An id of 0 means no project and returns false without a query.
        if (projectId == 0) {
            return false;
        }
        // The condition is id = projectId AND (bizstatus = CLOSED OR bizstatus = TERMINATED). The
        // or is attached to the inner status filter, so it never widens the id match.
        QFilter qFilters = new QFilter("id", QCP.equals, projectId)
                .and(new QFilter("bizstatus", QCP.equals, ProcessStatusEnums.CLOSED.getValue())
                        .or("bizstatus", QCP.equals, ProcessStatusEnums.TERMINATED.getValue()));
        if (QueryServiceHelper.exists("src_project", qFilters.toArray())) {
            return true;
        }
        return false;
    }


    /**当前组织是否为采购组织
     * @return
     */
    private static boolean currOrgIsPurchaseOrg() {
        // Loads every org id under the org view numbered "02" and reports whether the request's
        // current org is among them. A null or empty list counts as false.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        List<Long> orgIds = orgService.getAllOrgByViewNumber("02", false);
        if (CollectionUtils.isEmpty(orgIds)) {
            return false;
        }
        return orgIds.contains(RequestContext.get().getOrgId());
    }

    /**获取当前登录用户的采购组织
     * @return
     */
    public static long getPurchaseOrg() {
        // Same membership test as currOrgIsPurchaseOrg, but it returns the current org id on a
        // match and 0 otherwise, so callers can treat 0 as no purchase org.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        List<Long> orgIds = orgService.getAllOrgByViewNumber("02", false);
        if (CollectionUtils.isEmpty(orgIds)) {
            return 0;
        } else if (orgIds.contains(RequestContext.get().getOrgId())) {
            return RequestContext.get().getOrgId();
        }
        return 0;
    }

    /**
     * @desc 设置默认组织--如果实体有组织且当前组织为采购组织
     *
     * @param iDataModel
     * @param entityNum
     */
    public static void setDefaultOrg(IDataModel iDataModel, String entityNum) {
        // Fills org only while the field is still empty and the current org passes the view test.
        // An org that is already set is never overwritten.
        DynamicObject org = iDataModel.getDataEntity().getDynamicObject("org");
        if (Objects.isNull(org) && currOrgIsPurchaseOrg()) {
            // Looks up the current user's permitted orgs for entityNum under the given permission
            // item id. A null result leaves org empty.
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), null, entityNum, "47150e89000000ac");
            if (Objects.isNull(hasPermOrgResult)) {
                return ;
            }
            Object orgId = RequestContext.get().getOrgId();
            // The current org is written when the user has permission over all orgs or the current
            // org is in the permitted list.
            if (hasPermOrgResult.hasAllOrgPerm() || hasPermOrgResult.getHasPermOrgs().contains(orgId)) {
                iDataModel.setValue("org", orgId);
            }
        }
    }
    
    /**
     * @desc 保存采购组织
     *
     * @param iDataModel
     */
    public static void savePurOrg(IDataModel iDataModel) {
    	// Copies the primary key held in org_tmp into org. When org_tmp is empty, org keeps its
    	// value.
    	DynamicObject purOrg = iDataModel.getDataEntity().getDynamicObject("org_tmp");
    	if(purOrg == null) {
    		return ;
    	}
    	iDataModel.setValue("org", purOrg.getPkValue());
    }

    /** 只取当前组织和当前用户拥有的采购组织
     * @param property
     * @param entityNum
     * @return
     */
    public static QFilter setOrgFilter(String property, String entityNum) {
        // The result is property IN (all org ids of view "02"). Unless the user has all-org
        // permission, it is further narrowed by property IN (permitted orgs), so the filter keeps
        // only orgs that pass both checks.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        List<Long> purchaseOrgIds = orgService.getAllOrgByViewNumber("02", false);
        QFilter qFilter = new QFilter(property,  QCP.in, purchaseOrgIds);
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), null, entityNum, "47150e89000000ac");
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            qFilter.and(new QFilter(property,  QCP.in, hasPermOrgResult.getHasPermOrgs()));
        }
        return qFilter;
    }


    /**
     * 构建列表权限过滤条件
     * @param entityNum
     * @param appId
     */
    public static QFilter setListPermissionFilter(String entityNum, String appId) {
        // The first non-null list permission filter becomes the result, and later ones are and-ed
        // onto it in place. The returned object is therefore that first filter, changed. Null
        // comes back when no filter applies.
        QFilter qFilter = null;
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNum);
        List<QFilter> filters = PermissionFilterUtil.getListPermissionFilters(dataEntityType, true, appId, null , new UserService());
        for (QFilter filter : filters) {
            if (Objects.isNull(filter)) {
                continue;
            }
            if (qFilter != null) {
                qFilter.and(filter);
            } else {
                qFilter = filter;
            }
        }
        return qFilter;
    }


    /**
     * 连接多个过滤条件实体(and)
     * @param qFilters 过滤条件数组(实体)
     */
    public static QFilter joinFilterByAnd(QFilter... qFilters) {
        // The first non-null argument becomes the result and later ones are and-ed onto it in
        // place, so the caller's first filter object is modified. For (null, a, b) the method
        // returns a itself, now holding a AND b. With no non-null arguments it returns null.
        QFilter resultFilter = null;
        for (QFilter qFilter : qFilters) {
            if (!Objects.isNull(qFilter)) {
                if (resultFilter != null) {
                    resultFilter.and(qFilter);
                } else {
                    resultFilter = qFilter;
                }
            }
        }
        return resultFilter;
    }

    /**
     * 连接多个过滤条件实体(OR)
     * @param qFilters 过滤条件数组(实体)
     */
    public static QFilter joinFilterByOr(QFilter... qFilters) {
        // Same folding as joinFilterByAnd, but each later non-null filter is or-ed onto the first
        // non-null one in place. With no non-null arguments it returns null.
        QFilter resultFilter = null;
        for (QFilter qFilter : qFilters) {
            if (!Objects.isNull(qFilter)) {
                if (resultFilter != null) {
                    resultFilter.or(qFilter);
                } else {
                    resultFilter = qFilter;
                }
            }
        }
        return resultFilter;
    }

    /**设置业务单据列表值
     * @param view
     * @param entityName
     */
    public static void setCombListValue(IFormView view, String entityName, String controlName) {

        // Combo items come from the entity's property map. When that map is null or empty, the
        // control is left as it is.
        Map<String, String> propetiesMap = PdsMetadataUtil.getAllProMap(entityName, true, true);
        if (null == propetiesMap || propetiesMap.size() == 0) {
            return;
        }
        List<ComboItem> combList = PdsMetadataUtil.buildPropComboItems(propetiesMap);
        // Only for pds_fileobject and pds_extfilter views, an extra item with value id is
        // appended, so the bill's own primary key can be chosen as a field.
        if ("pds_fileobject".equals(view.getEntityId()) || "pds_extfilter".equals(view.getEntityId())) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(ResManager.loadKDString("单据(ID)", "PdsCommonUtils_7", "scm-pds-common", new Object[0])));
            item.setValue("id");
            combList.add(item);
        }

        if (null == combList || combList.size() == 0) {
            return;
        }
        // A control missing from the view is skipped silently.
        ComboEdit fieldsCombo = view.getControl(controlName);
        if (null != fieldsCombo) {
            fieldsCombo.setComboItems(combList);
        }
    }

    /**获取ComboField的多选值
     * @param model
     * @param fieldName
     * @return
     */
    public static Set<String> getMulComboFieldValue(IDataModel model, String fieldName) {
        // A multi-select combo value is a comma-joined string. Splitting it and dropping empty
        // pieces turns ",a,b," into {a, b}. A null value gives null, not an empty set.
        Object obj = model.getValue(fieldName);
        if (obj == null) {
            return null;
        }
        return new HashSet<String>(Arrays.asList(obj.toString().split("\\,"))).stream().filter(s->!"".equals(s)).collect(Collectors.toSet());
    }

    /**获取ComboField的多选值
     * @param row
     * @param fieldName
     * @return
     */
    public static Set<String> getMulComboFieldValue(DynamicObject row, String fieldName) {
        // Same parsing as the model overload, reading the value straight from a row.
        Object obj = row.get(fieldName);
        if (obj == null) {
            return null;
        }
        return new HashSet<String>(Arrays.asList(obj.toString().split("\\,"))).stream().filter(s->!"".equals(s)).collect(Collectors.toSet());
    }


    /**获取拓展数据
     * @param number
     * @return
     */
    public static DynamicObject getSrmExtData(String number) {
        // Each number is cached in PdsObjectPools under pds_extdata|number. On a miss, only
        // enabled rows are queried (id, number, name, remark), and the query result is put into
        // the pool.
        String key = "pds_extdata|" + number;
        DynamicObject extData = (DynamicObject)PdsObjectPools.getInstance(key);
        if (extData == null) {
            QFilter qfilter = new QFilter("number", QCP.equals, number);
            qfilter.and(new QFilter("enable", QCP.equals, "1"));
            extData = QueryServiceHelper.queryOne("pds_extdata", "id,number,name,remark", qfilter.toArray());
            PdsObjectPools.putInstance(key, extData);
        }
        return extData;
    }


    /**转换对象为长整型
     *
     * @param obj
     * @return
     */
    public static long object2Long(Object obj) {
        // Parses toString(), so both "42" and a Long 42 give 42. Null, "abc" or "4.5" give 0
        // because the NumberFormatException is swallowed, so callers cannot tell a real 0 from a
        // failed parse.
        long result = 0;
        if (Objects.nonNull(obj)) {
            try {
                result = Long.parseLong(obj.toString());
            } catch (NumberFormatException ignored) {
            }
        }
        return result;

    }

    /**
     * @desc 转换对象为整型
     * @param obj
     */
    public static int object2Integer(Object obj) {
        // Same rules as object2Long. In addition, text beyond int range, such as "3000000000",
        // fails to parse and gives 0.
        int result = 0;
        if (Objects.nonNull(obj)) {
            try {
                result = Integer.parseInt(obj.toString());
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    /**
     * @desc 转换对象为boolean类型
     * @param obj
     */
    public static boolean object2Boolean(Object obj) {
        // Apart from real Booleans, only values whose string form is exactly "1" or "true" count
        // as true. So Long 1 is true, while "TRUE" and "yes" are false.
        if(null == obj) {
            return false;
        }
        if(obj instanceof Boolean) {
            return (boolean)obj;
        }
        if(Objects.equals(String.valueOf(obj), "1") || Objects.equals(String.valueOf(obj), "true")) {
            return true;
        }
        return false;
    }

    /**转换对象为BigDecimal
     *
     * @param obj
     * @return
     */
    public static BigDecimal object2BigDecimal(Object obj) {
        // Unparseable text falls back to BigDecimal.ZERO. Parsing keeps the written scale, so
        // "1.50" gives 1.50, not 1.5.
        BigDecimal result = BigDecimal.ZERO;
        if (Objects.nonNull(obj)) {
            try {
                result = new BigDecimal(obj.toString());
            } catch (NumberFormatException ignored) {
            }
        }
        return result;

    }

    /**从传入的参数获取源单来源
     * @param iFormView
     * @return
     */
    public static String getCustomParams(IFormView iFormView) {
        // Reads only the sourcetype custom parameter and returns its string form, or null when it
        // is absent.
        String number = null;
        Map<String, Object> params = iFormView.getFormShowParameter().getCustomParams();
        Object sourceType = params.get("sourcetype");
        if (Objects.nonNull(sourceType)) {
            number = sourceType.toString();
        }
        return number;
    }

    /**
     * @desc 获取自定义参数值
     *
     * @param iFormView
     * @param paramPro
     * @return
     */
    public static String getCustomParamsByMenu(IFormView iFormView, String paramPro) {
        // Any non-null value goes through String.valueOf, so a number 5 becomes "5". An absent key
        // gives null.
        String paramValStr = null;
        Map<String, Object> params = iFormView.getFormShowParameter().getCustomParams();
        Object paramVal = params.get(paramPro);
        if (Objects.nonNull(paramVal)) {
            paramValStr = String.valueOf(paramVal);
        }
        return paramValStr;
    }


    /**从父页面获取寻源单对象
     * @param view
     * @return
     */
    public static DynamicObject getProjectObj(IFormView view) {
        // 获取当前组件
        final IFormView componentView = view.getParentView();
        // 获取表单页面
        if (Objects.isNull(componentView)) {
            return null;
        }

        // The grandparent is expected to be the bill form. It must exist and pass isValidBillType,
        // which rejects list, home, message, portal and designer pages.
        final IFormView projectView = componentView.getParentView();
        if (Objects.isNull(projectView) || !PdsCommonUtils.isValidBillType(projectView)) {
            return null;
        }
        // The project's source depends on the grandparent entity. A src_project form is itself the
        // project, and src_bidchange refers to it through project. When the component itself is
        // src_addsupplier, its own project field is used. Any other form's data entity is returned
        // as is.
        if ("src_project".equals(projectView.getEntityId())) {
            return projectView.getModel().getDataEntity();
        } else if ("src_bidchange".equals(projectView.getEntityId())) {
            return projectView.getModel().getDataEntity().getDynamicObject("project");
        } else if ("src_addsupplier".equals(componentView.getEntityId())) {
            return componentView.getModel().getDataEntity().getDynamicObject("project");
        } else {
            return projectView.getModel().getDataEntity();
        }
    }

    /**
     * @desc 设置缓存
     *
     * @param iPageCache
     * @param key
     * @param value
     */
    public static void setPageCache(IPageCache iPageCache, String key, Object value) {
        // Appends "|value" to any existing string, so calls with 1, 2 and 3 store "|1|2|3", and
        // duplicates are kept. getPageCache skips the leading empty piece, but it can read the key
        // back only if every appended value is a long.
        String cache = iPageCache.get(key);
        if (Objects.isNull(cache)) {
            cache = "";
        }
        iPageCache.put(key, cache+'|'+value);
    }


    /**页面设置缓存操作
     * @param iPageCache
     * @param set
     */
    public static void setPageCache(IPageCache iPageCache, String key, Set<Long> set) {
        // Replaces rather than appends: the key is removed first, so a null or empty set leaves no
        // entry at all. {3, 7} is stored as "3|7" in the set's iteration order.
        iPageCache.remove(key);
        if (CollectionUtils.isEmpty(set)) {
            return;
        }
        iPageCache.put(key, set.stream().map(String::valueOf).collect(Collectors.joining("|")));
    }

    /**
     * @param iPageCache
     */
    public static Set<Long> getPageCache(IPageCache iPageCache, String key) {
        // Splits on "|", drops empty pieces and parses each piece as a long. Any non-numeric piece
        // throws NumberFormatException. A missing or empty entry returns a new, mutable empty set.
        String cache = iPageCache.get(key);
        if (StringUtils.isNotEmpty(cache)) {
            return Arrays.stream(cache.split("\\|"))
                    .filter(StringUtils::isNotEmpty)
                    .map(Long::parseLong)
                    .collect(Collectors.toSet());
        }
        return new HashSet<>();
    }

    /**是否开启其它比例
     * @param formView
     */
    public static void isEnableOthRatio(IFormView formView, String properties) {
        // The given controls are shown only when the isratio_oth parameter is non-null and true,
        // and hidden otherwise. The cast expects the parameter value to be a Boolean.
        Object isRatioOthObj = ParamUtil.getParamObj("0DUM2+6E41IA", "isratio_oth");
        if (Objects.nonNull(isRatioOthObj) && (Boolean)isRatioOthObj) {
            formView.setVisible(Boolean.TRUE, properties);
        } else {
            formView.setVisible(Boolean.FALSE, properties);
        }
    }

    /**
     * List中判重，返回重复信息
     *
     * @param rows 分录数据集合
     * @param key1 判重字段名
     * @param key2 判重字段名
     * @param key3 判重字段名
     * @return 判重结果
     */
    public static Map<String, Object> isRepeatForEntry(DynamicObjectCollection rows,
                                                       String key1, String key2, String key3) {
        // The result map always holds succed and message. They start as true and an empty string,
        // and are replaced only when a duplicate is found.
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("message", "");
        boolean succed = true;
        Map<String, Integer> countMap = new HashMap<>();
        StringBuilder message = new StringBuilder();
        // i is the 1-based row number used in the message. It advances for every row, including
        // blank rows that are skipped.
        int i = 1;
        for (DynamicObject row : rows) {
            // The key joins the values of the non-null key fields with "|". A reference field
            // contributes its primary key, so two rows pointing at the same record compare equal
            // even when loaded separately.
            String key = getFieldValue(row, key1);
            if (key2 != null) {
                key = key + "|" + getFieldValue(row, key2);
            }
            if (key3 != null) {
                key = key + "|" + getFieldValue(row, key3);
            }
            // Rows whose key fields are all empty are ignored, so blank rows never count as
            // duplicates of each other.
            if ("".equals(key.replace("|", "").trim())) {
                i++;
                continue;
            }
            Integer count = countMap.get(key);
            // Only second and later occurrences are reported. With keys A, B, A, A the message
            // lists rows 3 and 4, but not row 1.
            if (count != null) {
                if (message.length() == 0) {
                    message.append(MessageFormat.format(ResManager.loadKDString("第{0}行", "PdsCommonUtils_0", "scm-pds-common", new Object[0]), String.valueOf(i)));
                } else {
                    message.append("，").append(MessageFormat.format(ResManager.loadKDString("第{0}行", "PdsCommonUtils_0", "scm-pds-common", new Object[0]), String.valueOf(i)));
                }
                countMap.put(key, count + 1);
                succed = false;
            } else {
                countMap.put(key, 1);
            }
            i++;
        }
        // The final message combines the entry type's display name with the comma-separated list
        // of duplicate rows.
        if (!succed) {
            resultMap.put("succed", Boolean.FALSE);

            /**0 %1$s 分录中这些行重复了，请检查： %2$s
             * @msg PdsCommonUtils_5
             */
            resultMap.put("message", String.format(ResManager.loadKDString("%1$s 分录中这些行重复了，请检查： %2$s",
                    "PdsCommonUtils_5", "scm-pds-common", new Object[0]), rows.getDynamicObjectType().getDisplayName(), message));
        }
        return resultMap;
    }

    /**
     * @desc 获取字段值
     *
     * @param row
     * @param key
     * @return
     */
    private static String getFieldValue(DynamicObject row, String key) {
        // Null becomes an empty string and a reference becomes its primary key as text. This lets
        // isRepeatForEntry compare rows by identity and detect blank rows.
        Object value = row.get(key);
        if (null == value) {
            return "";
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject)value).getPkValue());
        }
        return value.toString();
    }

    /**
     * 报价单位处理
     *
     * @param iDataModel
     * @param unitObj
     * @param oldValue
     * @param properties
     * @param rowIndex
     */
    public static void setScaleByUnit(IDataModel iDataModel, DynamicObject unitObj, BigDecimal oldValue, String properties, int rowIndex){
        // A zero value is left untouched, so the field keeps whatever scale it already has.
        if(BigDecimal.ZERO.compareTo(oldValue) == 0){
            return;
        }
        int scale = unitObj.getInt("precision");
        String precisionAccount = unitObj.getString("precisionaccount");
        RoundingMode roundingMode;

        // precisionaccount 2 truncates toward zero, 3 rounds away from zero, and any other value
        // rounds half up. With precision 2, the value 1.235 becomes 1.23, 1.24 and 1.24
        // respectively.
        switch (precisionAccount){
            case "2":
                roundingMode = RoundingMode.DOWN;
                break;
            case "3":
                roundingMode = RoundingMode.UP;
                break;
            default:
                roundingMode = RoundingMode.HALF_UP;
                break;
        }

        iDataModel.setValue(properties, oldValue.setScale(scale, roundingMode), rowIndex);
    }

    /**
     * 根据java8对map排序
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortDescend(Map<K, V> map) {
        // Entries are ordered by the numeric value of each value's toString(), not by its
        // compareTo, so every value must print as a number. As text "9" would sort above "10", but
        // here 10 ranks first.
        List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, (o1,o2)->{
            // Negating the comparison gives descending order. Collections.sort is stable, so equal
            // values keep their map iteration order.
            int compare = new BigDecimal(o1.getValue().toString()).compareTo(new BigDecimal(o2.getValue().toString()));
            return -compare;
        });

        // A LinkedHashMap keeps the sorted order during iteration. The input map itself is not
        // reordered.
        Map<K, V> returnMap = new LinkedHashMap<>(16);
        for (Map.Entry<K, V> entry : list) {
            returnMap.put(entry.getKey(), entry.getValue());
        }
        return returnMap;
    }

    /**
     * @msg 升序排列
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortAscend(Map<K, V> map) {
        // Uses the same numeric ordering as sortDescend without negation, so {a=3, b=1, c=2}
        // becomes {b=1, c=2, a=3}.
        List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, (o1,o2)->{
            int compare = new BigDecimal(o1.getValue().toString()).compareTo(new BigDecimal(o2.getValue().toString()));
            return compare;
        });

        Map<K, V> returnMap = new LinkedHashMap<>(16);
        for (Map.Entry<K, V> entry : list) {
            returnMap.put(entry.getKey(), entry.getValue());
        }
        return returnMap;
    }


    /**验证扩展插件是否可以实例化
     * @param view
     * @return
     */
    public static boolean verifyExtPlugin(IFormView view) {
        // Instantiating the class named in pluginname proves it can be found and has an accessible
        // no-argument constructor. The created object is thrown away, and the user sees a message
        // on failure.
        try {
            Class.forName(view.getModel().getDataEntity().getString("pluginname")).newInstance();
            return true;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ext) {
            /**0 该插件无法实例化，请确认插件的路径及名称是否正确。
             * @msg PdsCommonUtils_3
             */
            view.showMessage(ResManager.loadKDString("该插件无法实例化，请确认插件的路径及名称是否正确。",
                    "PdsCommonUtils_3", "scm-pds-common", new Object[0]));
            return false;
        }
    }


    /**验证分录插件路径是否正确
     * @param view
     * @return
     */
    public static boolean verifyEntryExtPlugin(IFormView view) {
        // Checks each non-blank pluginname in entryentity the same way and collects every failing
        // name, one per line. All bad rows appear in a single message instead of stopping at the
        // first.
        DynamicObjectCollection rows = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        boolean isSucced = true;
        StringBuilder sb = new StringBuilder();
        for (DynamicObject row : rows) {
            String plugName = row.getString("pluginname");
            if (StringUtils.isBlank(plugName)) {
                continue;
            }
            try {
                Class.forName(plugName).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ext) {
                sb.append(plugName).append(";\n");
                isSucced = false;
            }
        }
        if (!isSucced) {
            /**0 这些插件无法实例化，请确认插件的路径及名称是否正确: %1$s
             * @msg PdsCommonUtils_4
             */
            view.showMessage(String.format(ResManager.loadKDString("这些插件无法实例化，请确认插件的路径及名称是否正确: %1$s",
                    "PdsCommonUtils_4", "scm-pds-common", new Object[0]), sb.toString()));
        }
        return isSucced;
    }

    /**
     * 批量保存
     * @param objs
     * @return
     */
    public static Object[] saveDynamicObjects(List<DynamicObject> objs) {
        // Null or empty input returns null without calling the save service, so callers must
        // handle null as well as the service result.
        if (objs == null || objs.size() == 0) {
            return null;
        }
        return SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }


    /**批量保存
     * @param objs
     * @return
     */
    public static Object[] saveDynamicObjects(DynamicObject[] objs) {
        // Same null-or-empty guard as the list overload, passing the array straight to the save
        // service.
        if (objs == null || objs.length == 0) {
            return null;
        }
        return SaveServiceHelper.save(objs);
    }


    /**批量保存
     * @param obj
     * @return
     */
    public static Object[] saveDynamicObjects(DynamicObject obj) {
        // Wraps a single object in an array so it goes through the same save call. A null object
        // returns null.
        if (obj == null) {
            return null;
        }
        return SaveServiceHelper.save(new DynamicObject[] {obj});
    }

    /**
     * 缓存获取供应商id
     * @return
     */
    public static String getIsvId(){
        // The ISV id is read once and then served from PdsObjectPools under the key isv_id.
        String isvId = (String)PdsObjectPools.getInstance("isv_id");
        if(isvId != null){
            return isvId;
        }

        // Only the first row of T_BAS_ISV on the meta route is read. An empty table yields null,
        // and that result is also put into the pool.
        isvId = DB.query(DBRoute.meta, "select FISVID from T_BAS_ISV", rs-> {
            String isv = null;
            if (rs.next()) {
                isv = rs.getString(1);
            }
            return isv;
        });
        PdsObjectPools.putInstance("isv_id",isvId);
        return isvId;
    }
    /**
     * 设置供应商id
     * @param view
     */
    public static void setIsvId(IFormView view){
        // The data-changed flag is cleared after writing isv_id, so this programmatic value alone
        // does not mark the form as modified.
        String isvId = getIsvId();
        view.getModel().setValue("isv_id",isvId);
        view.getModel().setDataChanged(false);
    }

    /**获取当前用户
     * @return
     */
    public static DynamicObject getCurrentUserId() {
        // Returns the full bos_user record of the current request's user, loaded through the
        // cache.
        return BusinessDataServiceHelper.loadSingleFromCache(RequestContext.get().getCurrUserId(), "bos_user");

    }

    /**
     * 创建分录
     * @param targetView
     * @param sourceEntity
     * @param sourceQfilter
     * @param excFields
     * @param entryEntity
     */
    public static void createEntryEntity(IFormView targetView, String sourceEntity,
                                         QFilter sourceQfilter, Set<String> excFields, String entryEntity) {
        // Existing rows of the entry are deleted first, so the grid ends up holding only the
        // loaded source rows. When no source row matches, the entry is simply left empty.
        AbstractFormDataModel model = (AbstractFormDataModel) targetView.getModel();
        model.deleteEntryData(entryEntity);
        String selectfields = DynamicObjectUtil.getSelectfields(sourceEntity, true);
        // Source rows are ordered by purlist.id and then supplier.id, so the source entity must
        // expose both paths.
        DynamicObject[] srouceRows = BusinessDataServiceHelper.load(sourceEntity,
                selectfields, new QFilter[]{sourceQfilter}, "purlist.id,supplier.id");
        if (srouceRows == null || srouceRows.length == 0) {
            return;
        }
        if (excFields == null) {
            excFields = Collections.emptySet();
        }

        // Only properties bound to columns of the target grid are copied, each looked up by the
        // same name on the source row.
        EntryGrid entryGrid = (EntryGrid) targetView.getControl(entryEntity);
        final List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);

        TableValueSetter ts = new TableValueSetter();
        for (int i = 0; i < srouceRows.length; i++) {
            DynamicObject row = srouceRows[i];
            for (String pro : properties) {
                if (!excFields.contains(pro)) {
                    try {
                        // srcentryid receives the source row's primary key instead of a field
                        // value, linking each new row back to the row it came from.
                        if (pro.equals("srcentryid")) {
                            ts.set("srcentryid", row.getPkValue(), i);
                            continue;
                        }

                        // References are set by their primary key, and nested collections are
                        // deep-cloned, so the new rows do not share child objects with the source.
                        if (row.get(pro) instanceof DynamicObject) {
                            ts.set(pro, row.getDynamicObject(pro).getPkValue(), i);
                        } else if (row.get(pro) instanceof DynamicObjectCollection) {
                            ts.set(pro, cloneCols(row, pro), i);
                        } else {
                            ts.set(pro, row.get(pro), i);
                        }
                    } catch (Exception e) {
                        // A property the source row lacks, or any other failure, only logs the
                        // message and skips that cell. The row itself is still created.
                        BizLog.log(e.getMessage());
                    }
                }

            }
        }
        // All rows are created in one batch from the TableValueSetter, with row i taking the
        // values set at index i.
        model.batchCreateNewEntryRow(entryEntity, ts);
    }

    /**获取对接ERP参数
     * @return
     */
    public static String getConnectErp() {
        // Returns an empty string rather than null when the parameter is missing or blank, so
        // callers can compare the result directly.
        Object obj = ParamUtil.getParamObj("eae607fb000143ac", "connecterp");
        if (Objects.isNull(obj) || StringUtils.isEmpty(obj.toString())) {
            return "";
        }
        return String.valueOf(obj);
    }

    /**取项目组不需要填包号的标识
     * @param projectId
     * @return
     */
    public static DynamicObject getNoPackageNameObj(long projectId) {
        // Loads one src_packagef7 row of the project whose packagename is ByItem, reading only
        // package. Null when there is none.
        QFilter projectFilter = new QFilter("project", QCP.equals, projectId);
        projectFilter.and("packagename", QCP.in, "ByItem");
        DynamicObject packageObj = BusinessDataServiceHelper.loadSingle("src_packagef7", "package", new QFilter[]{projectFilter});
        return packageObj;
    }

    /**设置操作列值
     * @param view
     * @param bizObject
     * @param OperateField
     */
    public static void setOperateListValue(IFormView view, DynamicObject bizObject, String OperateField) {

        // The operation combo is changed only when the control exists.
        ComboEdit entityOpCombo = view.getControl(OperateField);
        if (null == entityOpCombo) {
            return;
        }
        // With no business object, or with no operations for it, the combo is emptied and its
        // value cleared, so a stale operation cannot stay selected.
        if (null == bizObject) {
            entityOpCombo.setComboItems(new ArrayList<>());
            view.getModel().setValue(OperateField, "");
            return;
        }
        String entityNumber = bizObject.getString("number");
        List<ComboItem> comboList = PdsMetadataUtil.getOpreateComboItemList(entityNumber);

        if (null == comboList || comboList.size() == 0) {
            entityOpCombo.setComboItems(new ArrayList<>());
            view.getModel().setValue(OperateField, "");
            return;
        }

        entityOpCombo.setComboItems(comboList);
    }

    /**获取前一次操作的对象
     * @param objs
     * @return
     */
    public static DynamicObject[] getPreviousObjs(DynamicObject[] objs) {
        // Reloads the same ids from the database with the first object's type, giving the records
        // as stored. objs must be non-empty, and all of its objects must share that type.
        List<Long> idList = Arrays.asList(objs).stream().map(e -> e.getLong("id")).collect(Collectors.toList());
        Long[] pkIds = idList.toArray(new Long[0]);
        DynamicObject[] previousObjs = BusinessDataServiceHelper.load(pkIds,objs[0].getDynamicObjectType());
        return previousObjs;
    }

    /**获取自定义参数
     * @param currView
     * @return
     */
    public static Map<String, Object> getCustomParamMap(IFormView currView) {
        FormShowParameter formShowParameter = currView.getFormShowParameter();
        return formShowParameter.getCustomParams();
    }

    /**获取自定义参数值
     * @param currView
     * @param key
     * @return
     */
    public static Object getCustomParamValue(IFormView currView, String key) {
        // Returns null both when the parameter map is empty and when the key is absent or maps to
        // null.
        Map<String, Object> paramMap = getCustomParamMap(currView);
        if (null == paramMap || paramMap.size() == 0) {
            return null;
        }
        Object valurObj = paramMap.get(key);
        if (null == valurObj) {
            return null;
        }
        return valurObj;
    }

    /**获取所有已选单据的主键
     * @param currView
     * @return
     */
    public static Map<String, Object> getSelectPrimaryKeysMap(IFormView currView) {
        // The ids of the selected rows in billlistap are put under billid in the map returned by
        // getCustomParamMap, and that map is returned.
        Map<String, Object> paramMap = getCustomParamMap(currView);
        BillList list = (BillList) currView.getControl("billlistap");
        Object[] selectedRows = list.getSelectedRows().getPrimaryKeyValues();
        // Each selected primary key goes through object2Long, so a key that cannot be parsed
        // becomes 0.
        List<Long> billIds = Arrays.asList(selectedRows).stream().map(row -> object2Long(row)).collect(Collectors.toList());
        paramMap.put("billid", billIds);
        return paramMap;
    }

    /**获取PropertyChanged事件有效的变化数据
     * @param evt
     */
    public static ChangeData getPropertyChangedData(PropertyChangedArgs evt) {

        // Only the first entry of the change set is examined.
        ChangeData[] changeSet = evt.getChangeSet();
        ChangeData changeData = changeSet[0];
        if (null == changeData) {
            return null;
        }
        final int rowIndex = changeData.getRowIndex();
        // A negative row index makes the change count as invalid, so only changes with a row index
        // of 0 or more are returned.
        if (rowIndex < 0) {
            return null;
        }
        return changeData;
    }
    /**获取PropertyChanged事件有效的变化新值
     * @param evt
     * @return
     */
    public static Object getPropertyChangedNewValue(PropertyChangedArgs evt) {
        // Null whenever getPropertyChangedData rejects the change. Otherwise the new value of that
        // first change.
        ChangeData changeData = getPropertyChangedData(evt);
        if (null == changeData) {
            return null;
        }
        return changeData.getNewValue();
    }

    /**获取PropertyChanged事件变化行的字段值
     * @param evt
     * @return
     */
    public static Object getPropertyChangedRowObject(PropertyChangedArgs evt, String fieldName) {
        // Reads the named field from the entity of the changed row, after the same validity checks
        // as getPropertyChangedNewValue.
        ChangeData changeData = getPropertyChangedData(evt);
        if (null == changeData) {
            return null;
        }
        return changeData.getDataEntity().get(fieldName);
    }

    /**根据过滤条件取单据对象信息
     * @param entityName
     * @param qfilter
     * @return
     */
    public static DynamicObject[] loadBillObjsByQFilter(String entityName, QFilter qfilter) {
        // Works in two steps: a light query fetches only the ids, then the full objects are loaded
        // by id. Returns null, not an empty array, when nothing matches.
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "id", qfilter.toArray());
        if (rows.size() == 0) {
            return null;
        }
        Object[] pkIds = new Object[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            pkIds[i] = rows.get(i).getLong("id");
        }
        // A blank object of the entity is created only to obtain its type for the load call.
        DynamicObject[] billObjs = BusinessDataServiceHelper.load(pkIds, BusinessDataServiceHelper.newDynamicObject(entityName).getDynamicObjectType());
        return billObjs;
    }

    /**根据过滤条件取第一个单据对象信息
     * @param entityName
     * @param qfilter
     * @param orderBy
     * @return
     */
    public static DynamicObject loadBillObjByQFilter(String entityName, QFilter qfilter, String orderBy) {
        // Takes the first id under orderBy and loads that bill in full. When nothing matches, a
        // new unsaved object is returned instead of null, so callers should check its id.
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "id", qfilter.toArray(), orderBy);
        if (rows.size() == 0) {
            return BusinessDataServiceHelper.newDynamicObject(entityName);
        }
        return BusinessDataServiceHelper.loadSingle(rows.get(0).getLong("id"), entityName);
    }

    /**根据过滤条件取单据对象信息
     * @param entityName
     * @param qfilter
     * @return
     */
    public static DynamicObject[] loadBillObjsByQFilter(String entityName, QFilter qfilter, String orderBy) {
        // Unlike the two-argument overload, loads in one call, using the select fields from
        // DynamicObjectUtil, and keeps the requested order.
        String selectProperties = DynamicObjectUtil.getSelectfields(entityName, false);
        return BusinessDataServiceHelper.load(entityName, selectProperties, qfilter.toArray(), orderBy);
    }

    /**根据ID取单据对象信息
     * @param entityName
     * @param idSet
     * @return
     */
    public static DynamicObject[] loadBillObjsByIdSet(String entityName, Set<Long> idSet) {
        // Loads the given ids with the entity's type, obtained from a blank new object.
        Object[] pkIds = idSet.toArray(new Object[0]);
        DynamicObject[] billObjs = BusinessDataServiceHelper.load(pkIds, BusinessDataServiceHelper.newDynamicObject(entityName).getDynamicObjectType());
        return billObjs;
    }

    /**切分集合
     *
     * @param list
     * @param count
     * @return
     */
    public static <T> List<List<T>>  splitList(List<T> list, int count) {
        if (null == list || list.size() == 0) {
            return Collections.emptyList();
        }
        // limit is the ceiling of size / count. For example, 10 items with count 3 give (10 + 3 -
        // 1) / 3 = 4 pages of 3, 3, 3 and 1 items. count must be positive, since 0 would divide by
        // zero.
        final int limit = (list.size() + count - 1) / count;
        // Page n skips n * count items and takes up to count. Collecting the ordered stream keeps
        // the pages, and the items within them, in order even though the stream runs in parallel.
        List<List<T>> splitList = Stream.iterate(0, n -> n + 1).limit(limit).parallel()
                .map(page -> list.stream().skip(page * count).limit(count).parallel().collect(Collectors.toList())).collect(Collectors.toList());
        return splitList;
    }


    /**
     * Blank input, including null, gives defaultValue, or an empty string when defaultValue is
     * null. A String comes back unchanged.
     */
    public static String object2String(Object obj, String defaultValue) {
        if (StringUtils.isBlank(obj)) {
            if (null != defaultValue) {
                return defaultValue;
            }
            return "";
        }

        if (obj instanceof String ) {
            return obj.toString();
        }
        // For a List or Set only the first element is returned, so [a, b] gives "a". For a Set,
        // "first" follows the set's iteration order.
        if (obj instanceof List) {
            List<?> objList = (List<?>) obj;
            return null == objList || objList.size() == 0 ? "" : objList.get(0).toString();
        }
        if (obj instanceof Set) {
            Set<?> objSet = (Set<?>) obj;
            return null == objSet || objSet.size() == 0 ? "" : objSet.iterator().next().toString();
        }
        // Any other type falls back to toString(), so Long 5 gives "5".
        return obj.toString();
    }

    /**将Set转成字符串
     * @param valueSet
     * @return
     */
    public static String set2String(Set<String> valueSet) {
        // Values are joined with commas and no spaces, in the set's iteration order. An empty set
        // gives an empty string.
        return String.join(",", valueSet);
    }

    /**将List转成字符串
     * @param valueList
     * @return
     */
    public static String list2String(List<String> valueList) {
        // Values are joined with commas in list order, so [a, b] gives "a,b".
        return String.join(",", valueList);
    }


    /**根据编码获取基础数据的id
     * @param entityName
     * @param number
     * @return
     */
    public static long getBasedataIdByNumber(String entityName, String number) {
        // Returns 0 when no row has the number. Only one row is read even if several share it.
        QFilter qfilters = new QFilter("number", QCP.equals, number);
        DynamicObject baseDataObj = QueryServiceHelper.queryOne(entityName, "id", qfilters.toArray());
        if (null != baseDataObj) {
            return baseDataObj.getLong("id");
        }
        return 0;
    }

    /**复制动态对象的值
     * @param oldObj
     * @param newObj
     * @param properties
     * @param excludedFields
     */
    public static void copyDynamicObjectValue(DynamicObject oldObj, DynamicObject newObj, List<String> properties, Set<String> excludedFields, int seq, String subfix, String prefix) {
        // A null prefix or suffix becomes empty, and the target name is prefix + property +
        // subfix. With prefix "old_" and subfix "_bak", price is written to old_price_bak.
        if (null == subfix) {
            subfix = "";
        }
        if (null == prefix) {
            prefix = "";
        }
        for (String property : properties) {
            // Exclusions are matched against the source property name, before the prefix and
            // suffix are added.
            if (null != excludedFields && excludedFields.size() > 0 && excludedFields.contains(property)) {
                continue;
            }
            // Each property is copied on its own, and any failure, such as a name missing on
            // either object, is swallowed so the remaining properties still copy.
            try {
                Object objValue = oldObj.get(property);
                // References are written as their primary key, collections as deep clones from
                // cloneCols, and plain values as they are.
                if (objValue instanceof DynamicObject) {
                    newObj.set(prefix + property + subfix, ((DynamicObject)objValue).getPkValue());
                } else if(objValue instanceof DynamicObjectCollection) {
                    newObj.set(prefix + property + subfix, PdsCommonUtils.cloneCols(oldObj, property));
                } else {
                    newObj.set(prefix + property + subfix, objValue);
                }
            } catch (Exception ignored) {
            }
        }

        // seq is written only when it is non-negative and the property list has no fseq entry.
        // Passing -1 leaves seq untouched.
        if (seq >= 0 && !properties.contains("fseq")) {
            newObj.set("seq", seq);
        }

    }

    /**复制动态对象的值
     * @param oldObj
     * @param newObj
     * @param properties
     * @param excludedFields
     */
    public static void copyDynamicObjectValue(DynamicObject oldObj, DynamicObject newObj, List<String> properties, Set<String> excludedFields, int seq, String subfix) {
        // Copies with an empty prefix, so only the suffix is added to target names.
        copyDynamicObjectValue(oldObj, newObj, properties, excludedFields, seq, subfix, "");
    }

    /**复制动态对象的值
     * @param oldObj
     * @param newObj
     * @param properties
     * @param excludedFields
     */
    public static void copyDynamicObjectValue2(DynamicObject oldObj, DynamicObject newObj,
                                               List<String> properties, Set<String> excludedFields, int seq, String subfix) {
        // Each entry may be "source|target" to copy between differently named fields:
        // "taxprice|price" copies taxprice into price. A plain name copies to the same name.
        if (null == subfix) {
            subfix = "";
        }
        for (String propertyStr : properties) {
            // 源头属性名|目标属性名
            String sourceProperty = propertyStr;
            String targetProperty = propertyStr;
            String[] propertys = propertyStr.split("\\|");
            if (propertys.length > 1) {
                sourceProperty = propertys[0];
                targetProperty = propertys[1];
            }
            // Here exclusions are tested against the target name, unlike copyDynamicObjectValue,
            // which tests the source name.
            if (null != excludedFields && excludedFields.size() > 0 && excludedFields.contains(targetProperty)) {
                continue;
            }
            try {
                // Same conversions as copyDynamicObjectValue: references by primary key,
                // collections cloned from the source property, and failures skipped per entry.
                Object objValue = oldObj.get(sourceProperty);
                if (objValue instanceof DynamicObject) {
                    newObj.set(targetProperty + subfix, ((DynamicObject)objValue).getPkValue());
                } else if(objValue instanceof DynamicObjectCollection) {
                    newObj.set(targetProperty + subfix, PdsCommonUtils.cloneCols(oldObj, sourceProperty));
                } else {
                    newObj.set(targetProperty + subfix, objValue);
                }
            } catch (Exception ignored) {
            }
        }

        // The list may hold "a|b" pairs, so the fseq check only matches an entry that is exactly
        // fseq.
        if (seq >= 0 && !properties.contains("fseq")) {
            newObj.set("seq", seq);
        }

    }


    /**复制动态对象的值
     * @param oldObj
     * @param newObj
     * @param properties
     * @param excludedFields
     */
    public static void copyDynamicObjectValue(DynamicObject oldObj, DynamicObject newObj, List<String> properties, Set<String> excludedFields, int seq) {
        // Copies without a prefix or suffix, keeping the same property names on the target.
        copyDynamicObjectValue(oldObj, newObj, properties, excludedFields, seq, "");
    }

    /**复制动态对象的值
     * @param oldObj
     * @param newObj
     * @param properties
     * @param excludedFields
     */
    public static void copyDynamicObjectValue(DynamicObject oldObj, DynamicObject newObj, DataEntityPropertyCollection properties, Set<String> excludedFields, int seq) {
        // Property names are taken from the metadata collection in its order, then copied without
        // a prefix or suffix.
        List<String> propertiesList = properties.stream().map(e->e.getName()).collect(Collectors.toList());
        copyDynamicObjectValue(oldObj, newObj, propertiesList, excludedFields, seq, "");
    }

    /**复制动态对象的值
     * @param oldObj
     * @param properties
     * @param excludedFields
     * @param model
     * @param rowIndex
     */
    public static void copyDynamicObjectValue(DynamicObject oldObj, List<String> properties, Set<String> excludedFields, IDataModel model, int rowIndex,
                                              String subfix, String prefix) {
        // Same naming, exclusion and conversion rules, but each value goes through model.setValue
        // at rowIndex instead of being set on an object directly. Failures are skipped per
        // property.
        if (null == subfix) {
            subfix = "";
        }
        if (null == prefix) {
            prefix = "";
        }
        for (String property : properties) {
            if (null != excludedFields && excludedFields.size() > 0 && excludedFields.contains(property)) {
                continue;
            }
            try {
                Object objValue = oldObj.get(property);
                if (objValue instanceof DynamicObject) {
                    model.setValue(prefix + property + subfix, ((DynamicObject)objValue).getPkValue(), rowIndex);
                } else if(objValue instanceof DynamicObjectCollection) {
                    model.setValue(prefix + property + subfix, PdsCommonUtils.cloneCols(oldObj, property), rowIndex);
                } else {
                    model.setValue(prefix + property + subfix, objValue, rowIndex);
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**复制动态对象的值
     * @param oldObj
     * @param properties
     * @param excludedFields
     * @param model
     * @param rowIndex
     */
    public static void copyDynamicObjectValue(DynamicObject oldObj, List<String> properties, Set<String> excludedFields, IDataModel model, int rowIndex) {
        // Writes into the model row at rowIndex under unchanged property names.
        copyDynamicObjectValue(oldObj, properties, excludedFields, model, rowIndex, "", "");
    }

    /**复制动态对象的值
     * @param oldObj
     * @param properties
     * @param excludedFields
     * @param model
     */
    public static void copyDynamicObjectValue(DynamicObject oldObj, List<String> properties, Set<String> excludedFields,
                                              IDataModel model, String subfix, String prefix) {
        // Same copy rules, writing header fields of the model with no row index.
        if (null == subfix) {
            subfix = "";
        }
        if (null == prefix) {
            prefix = "";
        }
        for (String property : properties) {
            if (null != excludedFields && excludedFields.size() > 0 && excludedFields.contains(property)) {
                continue;
            }
            try {
                Object objValue = oldObj.get(property);
                if (objValue instanceof DynamicObject) {
                    model.setValue(prefix + property + subfix, ((DynamicObject)objValue).getPkValue());
                } else if(objValue instanceof DynamicObjectCollection) {
                    model.setValue(prefix + property + subfix, PdsCommonUtils.cloneCols(oldObj, property));
                } else {
                    model.setValue(prefix + property + subfix, objValue);
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**获取单据或者组件名称
     * @param entityKey
     * @param compKey
     * @param bidComp
     * @return
     */
    public static String getShowCompTitle(String entityKey, String compKey, DynamicObject bidComp) {
        // A registration passed in by the caller skips the lookup. Otherwise the pds_compreg
        // registration is searched. Its name is the title, and when there is none, the metadata
        // display name of compKey is used.
        if (Objects.isNull(bidComp)) {
            bidComp = getCompRegData(entityKey, compKey);
        }

        String title = "";
        if (null != bidComp) {
            title = bidComp.getString("name");
        } else {
            // When no registration exists, compKey must name an existing entity, because its
            // display name is read directly.
            MainEntityType type = MetadataServiceHelper.getDataEntityType(compKey);
            title = type.getDisplayName().toString();
        }
        return title;
    }

    /**获取组件注册数据
     * @param entityKey
     * @param compKey
     * @return
     */
    public static DynamicObject getCompRegData(String entityKey,  String compKey) {
        // Only enabled registrations match. A null entityKey or compKey drops that condition, so
        // with both null any one enabled registration is returned.
        QFilter bidCompfilter = new QFilter("enable", QCP.equals, "1");
        if (null != entityKey) {
            bidCompfilter.and("biznode.bizobject", QCP.equals, entityKey);
        }
        if (null != compKey) {
            bidCompfilter.and("bizobject.number", QCP.equals, compKey);
        }
        return BusinessDataServiceHelper.loadSingle("pds_compreg", "id,name", new QFilter[]{bidCompfilter});
    }

    /**是否是非项目类的单据
     * @param entityName
     * @return
     */
    public static boolean isNotProjectBill(String entityName) {
        // Membership test against the set built by getNotProjectBill.
        if (getNotProjectBill().contains(entityName)) {
            return true;
        }
        return false;
    }

    /**
     * Lists the bills that hold their project in a project field instead of being the project
     * themselves; getProjectObjByCompView relies on this set. A new mutable set is built on every
     * call, so changing it affects only that caller.
     */
    public static Set<String> getNotProjectBill() {
        Set<String> billSet = new HashSet<>(8);
        billSet.add("src_negotiatebill");
        billSet.add("tnd_tenderbill");
        billSet.add("tnd_quotebill");
        billSet.add("src_bidchange");
        billSet.add("tnd_bidchange");
        billSet.add("src_batchdecision");
        billSet.add("src_bidopenapply");
        billSet.add("tnd_bidenroll");
        billSet.add("tnd_inviteletter");
        billSet.add("tnd_winnotice");
        return billSet;
    }


    /**设置字段必填校验
     * @param view
     * @param fieldName
     * @param mustInput
     */
    public static void setFieldMastInput(IFormView view, String fieldName, boolean mustInput) {
        // Only text, base data and combo controls are handled. Any other control type, or a
        // missing control, is left unchanged.
        Control cont = view.getControl(fieldName);
        if (cont instanceof TextEdit) {
            TextEdit td = (TextEdit)cont;
            td.setMustInput(mustInput);
        } else if (cont instanceof BasedataEdit) {
            BasedataEdit td = (BasedataEdit)cont;
            td.setMustInput(mustInput);
        } else if (cont instanceof ComboEdit) {
            ComboEdit td = (ComboEdit)cont;
            td.setMustInput(mustInput);
        }
    }

    /**设置分录列名称
     * @param view
     * @param entrygrid
     * @param fieldId
     * @param fieldName
     */
    public static void setEntryGridTitle(IFormView view, String entrygrid, String fieldId, String fieldName) {
        // The control must be an EntryGrid. fieldName is used as the header text exactly as given.
        EntryGrid grid = (EntryGrid)view.getControl(entrygrid);
        grid.setColumnProperty(fieldId, "header", new LocaleString(fieldName));
    }

    /**是否供应商开标
     * @param billObj
     * @return
     */
    public static boolean isOpenBySupplier(DynamicObject billObj) {
        // Reads the isopenbysupplier parameter of the flow configured in the bill's srctype,
        // defaulting to false and passing the bill's id. A null bill gives false.
        if (null !=billObj) {
            long sourceFlowId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("srctype"));
            return ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                    "isopenbysupplier", false, SrmCommonUtil.getPkValue(billObj)));
        }
        return false;
    }

    /**是否供应商开标
     * @param projectId
     * @return
     */
    public static boolean isOpenBySupplier(long projectId) {
        // Ids of 0 or below give false without loading. Otherwise only srctype of the project is
        // loaded before the flow check.
        if (projectId > 0) {
            DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project", "srctype");
            return isOpenBySupplier(billObj);
        }
        return  false;
    }

    /**从页面缓存中获取基础资料或字段集合
     * @param view
     * @param entityName
     * @param type
     * @param entryName
     * @return
     */
    public static Map<String, String> getProMapFromPageCache(IFormView view, String entityName, String type, String entryName) {
        Map<String, String> proMap = new HashMap<>();
        if (StringUtils.isBlank(entityName)) {
            return proMap;
        }

        // The cache key is entity_type, or entity_type_entry when an entry is given, e.g.
        // src_project_base_entryentity.
        String key;
        if (StringUtils.isNotEmpty(entryName)) {
            key = entityName + '_' + type + '_' + entryName;
        } else {
            key = entityName + '_' + type;
        }
        String proMapString = view.getPageCache().get(key);
        // A cached JSON map is deserialized. Otherwise, for type base the map comes from the
        // base-data properties of a blank object, and for any other type from the property type
        // map. It is then stored as JSON so later calls on the same page skip the metadata work.
        if (null != proMapString) {
            proMap = (Map<String, String>) SerializationUtils.fromJsonString(proMapString, proMap.getClass());
        } else {
            if (type.equals("base")) {
                proMap = PdsMetadataUtil.getDynamicBDProperties(BusinessDataServiceHelper.newDynamicObject(entityName), entryName);
            } else {
                proMap = PdsMetadataUtil.getProTypeMap(entityName, true);
            }
            view.getPageCache().put(key,SerializationUtils.toJsonString(proMap));
        }
        return proMap;
    }

    /**
     * 从页面参数中获取多选值
     * @param view
     * @param key
     * @return
     */
    public static <T> Set<T> getSetFormShowParam(IFormView view, String key) {
        // The parameter's string form is parsed as JSON into a Set. The element type T is not
        // checked at runtime, so elements are whatever the JSON parser produced. A missing map or
        // key gives an immutable empty set.
        Map<String, Object> paramMap = view.getFormShowParameter().getCustomParams();
        if (null == paramMap) {
            return Collections.emptySet();
        }
        Object obj = paramMap.get(key);
        if (null == obj) {
            return Collections.emptySet();
        }
        return  (Set<T>) SerializationUtils.fromJsonString(obj.toString(), Set.class);
    }


    /**设置多选基础字段
     * @param view
     * @param key
     */
    public static void setMultiBasedataValue(IFormView view, String key) {
        // With ids present, the multi-select base data field is filled. With none, the field is
        // hidden rather than cleared.
        Set<Long> idSet = getSetFormShowParam(view, key);
        if (idSet.size() > 0) {
            MultiBasedataUtils.setMultiBasedataForModel(view.getModel(), idSet, key);
        } else {
            view.setVisible(false, key);
        }
    }

    /**设置Set多选列表值
     * @param view
     * @param key
     */
    public static void setMultiListValue(IFormView view, String key) {
        // Values are comma-joined into the multi-select field. With none, the field is hidden.
        Set<String> idSet = getSetFormShowParam(view, key);
        if (idSet.size() > 0) {
            view.getModel().setValue(key, String.join(",", idSet));
        } else {
            view.setVisible(false, key);
        }

    }


    /**
     * 过半数投票
     * @param count
     * @return
     */
    public static int getMoreThanHalfCount(int count) {
        // Zero voters need zero votes, which also avoids dividing by zero below.
        if (count == 0) {
            return 0;
        }
        // count * (count+1) is divided exactly by 2*count and truncated, which gives (count+1)/2
        // rounded down. For example 5 gives 3, 3 gives 2 and 7 gives 4.
        return new BigDecimal(count).multiply(new BigDecimal(count + 1)).divide(new BigDecimal(count * 2), 0, RoundingMode.DOWN).intValue();
    }

    /**取Set集合交集
     * @param set1
     * @param set2
     * @return
     */
    public static <T> Set<T> getIntersectSet(Set<T> set1, Set<T> set2) {
        // A null or empty set on either side yields an immutable empty set. Otherwise a new set is
        // returned, and both inputs stay unchanged.
        if (null == set1 || set1.size() == 0
                || null == set2 || set2.size() == 0) {
            return Collections.emptySet();
        }
        Set<T> result = new HashSet<>(set1.size() + set2.size());
        result.addAll(set1);
        result.retainAll(set2);
        return result;
    }


    /**取List集合交集
     * @param list1
     * @param list2
     * @return
     */
    public static <T> List<T> getIntersectList(List<T> list1, List<T> list2) {
        // Keeps list1's order and its duplicates for the elements found in list2, so [a, b, a, c]
        // with [a, c] gives [a, a, c].
        if (null == list1 || list1.size() == 0
                || null == list2 || list2.size() == 0) {
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<>(list1.size() + list2.size());
        result.addAll(list1);
        result.retainAll(list2);
        return result;
    }

    /**根据"条件"过滤
     * @param keyExtractor 条件
     * @return
     */
    public static <T>Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        // The predicate keeps state in a plain HashMap across calls. It is true the first time a
        // key is seen and false afterwards, so it is meant for one sequential stream pass.
        Map<Object, Boolean> map = new HashMap<>();
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    /**
     * 根据协同用户id获取对应的用户id
     * @param specialSupUserIds
     * @param userIds
     */
    public static void getSupUser(Set<Long> specialSupUserIds,Set<Long> userIds){
        // Adds to userIds, in place, the user of each pur_supuser row whose id is in
        // specialSupUserIds. An empty input leaves userIds untouched.
        if(CollectionUtils.isEmpty(specialSupUserIds)){
            return;
        }
        //查询协同用户对应的用户
        final DynamicObjectCollection specialUserDyns = QueryServiceHelper.query("pur_supuser", "id,user", new QFilter[]{new QFilter("id", QCP.in, specialSupUserIds)});
        for (final DynamicObject specialUserDyn : specialUserDyns) {
            userIds.add(specialUserDyn.getLong("user"));
        }

    }

    /**判断开标前是否展示招标开标信息
     * @param billObj
     * @return
     */
    public static boolean isShowTenderBeforeBidOpen(DynamicObject billObj) {

        // Once the opening status is anything but not-opened, the data is shown. Before opening,
        // it is hidden only when the flow's ishidetenderbeforeopen parameter is true.
        if (!BidOpenStatusEnums.NOOPEN.getValue().equals(billObj.getString("openstatus"))) {
            return true;
        }

        long sourceFlowId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("srctype"));
        if (!ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                "ishidetenderbeforeopen", false, SrmCommonUtil.getPkValue(billObj)))) {
            return true;
        }

        return false;
    }

    /**根据含税非含税、金额数量两种价格维度来设置列表是否显示
     *
     * @param taxType 含税模式
     * @param decisionType 决策维度
     * @param view
     * @param isVie 是否为报价/竞价单
     * @param isChange 是否设置可编辑
     */
    public static void setPriceProByTaxType(String taxType,String decisionType,IFormView view,boolean isVie,boolean isChange){
        // The four max columns are hidden first, and then at most one of them is shown again to
        // match the mode. A taxType other than 1 or 2 changes nothing beyond this hiding.
        view.setVisible(false,"maxprice","maxtaxprice","maxamount","maxtaxamount");
        // decisionType 2 takes the amount branch. For example, with taxType 1 the fields
        // taxamount, tieredtaxprice and maxtaxamount stay editable-capable and maxtaxamount is
        // shown.
        if(Objects.equals(decisionType,"2")){
            // 按金额
            if("2".equals(taxType)){
                // 未税
                setEnable(Arrays.asList("amount","tieredprice","maxamount"),view,isChange);
                view.setVisible(true,"maxamount");
            }else if(Objects.equals("1",taxType)){
                // 含税
                setEnable(Arrays.asList("taxamount","tieredtaxprice","maxtaxamount"),view,isChange);
                view.setVisible(true,"maxtaxamount");
            }
        }else{
            // 按数量
            if("2".equals(taxType)){
                // 未税
                if(isVie){
                    setEnable(Collections.singletonList("price"),view,isChange);
                }else {
                    setEnable(Arrays.asList("price","tieredprice","maxprice"), view,isChange);
                    view.setVisible(true,"maxprice");
                }
            }else if(Objects.equals("1",taxType)){
                // 含税
                if(isVie){
                    setEnable(Collections.singletonList("taxprice"),view,isChange);
                }else {
                    setEnable(Arrays.asList("taxprice", "tieredtaxprice", "maxtaxprice"), view,isChange);
                    view.setVisible(true,"maxtaxprice");
                }
            }
        }

    }

    /**
     * 设置列表可编辑性
     * @param fields
     * @param view
     */
    private static void setEnable(List<String> fields,IFormView view,boolean isChange) {

        // Every price field outside the given list is disabled with row index -1. Listed fields
        // are enabled only when isChange is true; otherwise they keep their current state.
        List<String> fieldList = Arrays.asList("taxprice", "price", "taxamount", "amount", "tieredprice",
                "tieredtaxprice", "maxprice", "maxtaxprice", "maxamount", "maxtaxamount");
        for (String field : fieldList) {
            if(fields.contains(field)){
                if(isChange){
                    view.setEnable(Boolean.TRUE, -1, field);
                }
            }else {
                view.setEnable(Boolean.FALSE, -1, field);
            }
        }

    }


    /**判断两个collection是否相等，并忽略顺序
     * @param a
     * @param b
     * @return
     */
    public static boolean isEqualCollection(Collection a, Collection b) {
        // 长度不相等的话，肯定不相等
        if (a.size() != b.size()) {
            return false;
        }
        // 再遍历其中一个，查找是否在另外一个中
        for (Object value : a) {
            if (!b.contains(value)) {
                return false;
            }
        }
        // 反之再遍历另外一个， 也查找是否在另外一个中(这一步可能可以省略)
        for (Object o : b) {
            if (!a.contains(o)) {
                return false;
            }
        }
        // Membership is checked both ways but counts are not compared, so [a, a, b] and [a, b, b]
        // are reported equal.
        return true;
    }


    /**
     * 变长数组转Set
     * @param values
     * @return
     */
    public static Set<String> buildSet(String... values){
        // Duplicates collapse, so buildSet("a", "a") holds one element.
        Set<String> set = new HashSet<>(values.length);
        for (String value : values) {
            set.add(value);
        }
        return set;
    }

    /**
     * 变长数组转Set
     * @param values
     * @return
     */
    public static Set<Long> buildSet(Long... values){
        // Same as the String overload, for Long values.
        Set<Long> set = new HashSet<>(values.length);
        for (Long value : values) {
            set.add(value);
        }
        return set;
    }


    /**根据组件页面获取寻源单数据
     * @param compView
     * @return
     */
    public static DynamicObject getProjectObjByCompView(IFormView compView) {
        // The component's direct parent is taken as the bill form.
        final IFormView parentView = compView.getParentView(); // 获取表单页面
        if (Objects.isNull(parentView)) {
            return null;
        }
        // The form designer hosts components without real data, so it yields null.
        if (Objects.equals("ide_formdesigner", parentView.getEntityId())) {
            return null;
        }
        // Bills from getNotProjectBill hold the project in project, and src_quotebillquery holds
        // it in projectf7. Any other parent's data entity is treated as the project itself.
        if (getNotProjectBill().contains(parentView.getEntityId())) {
            return parentView.getModel().getDataEntity().getDynamicObject("project");
        }else if ("src_quotebillquery".equals(parentView.getEntityId())) {
            return parentView.getModel().getDataEntity().getDynamicObject("projectf7");
        } else {
            return parentView.getModel().getDataEntity();
        }
    }

    /**根据组件视图获取寻源单ID
     * @param compView
     * @return
     */
    public static long getProjectIdByCompView(IFormView compView) {
        // 0 when no project object can be found for the component.
        final DynamicObject projectObj = getProjectObjByCompView(compView); // 获取表单页面
        if (null == projectObj) {
            return 0;
        }
        return projectObj.getLong("id");
    }

    /**根据组件视图获取寻源类型
     * @param compView
     * @return
     */
    public static long getSourceFlowIdByCompView(IFormView compView) {
        final DynamicObject projectObj = getProjectObjByCompView(compView); // 获取表单页面
        if (null == projectObj) {
            return 0;
        }
        // The source flow id is read through the srctype.id reference path.
        return  projectObj.getLong("srctype.id");
    }

    /**根据组件视图获取含税类型
     * @param compView
     * @return
     */
    public static String getTaxTypeByCompView(IFormView compView) {
        final DynamicObject projectObj = getProjectObjByCompView(compView); // 获取表单页面
        if (null == projectObj) {
            return null;
        }
        // Null when no project object is found; otherwise the project's taxtype.
        return  projectObj.getString("taxtype");
    }

    /**根据组件视图获取阶梯类型类型
     * @param compView
     * @return
     */
    public static String getTieredTypeByCompView(IFormView compView) {
        final DynamicObject projectObj = getProjectObjByCompView(compView); // 获取表单页面
        if (null == projectObj) {
            return null;
        }
        // Null when no project object is found; otherwise the project's tieredtype.
        return  projectObj.getString("tieredtype");
    }


    /**
     * 复制分录行
     * @param cols
     */
    public static DynamicObjectCollection cloneCols(DynamicObjectCollection cols) {
        // Each row is cloned with OrmUtils.clone and added to a new collection of the same row
        // type. The source rows are not modified.
        DynamicObjectCollection newCols = new DynamicObjectCollection(cols.getDynamicObjectType(), cols);
        for (DynamicObject col : cols) {
            DynamicObject newCol = (DynamicObject)OrmUtils.clone(col, true, true);
            newCols.add(newCol);
        }
        return newCols;
    }

    /**
     * 复制分录行
     * @param row
     * @param pro
     * @return
     */
    public static DynamicObjectCollection cloneCols(DynamicObject row, String pro) {
        // Clones the collection held in the given property of the row.
        return cloneCols(row.getDynamicObjectCollection(pro));
    }

    /**
     * 复制分录行
     * @param row
     * @param pro
     * @return
     */
    public static DynamicObjectCollection cloneAttachment(DynamicObject row, String pro) {
        // Attachment collections are cloned exactly like any other collection.
        return cloneCols(row, pro);
    }

    /**
     * 复制分录行
     * @param cols
     * @return
     */
    public static DynamicObjectCollection cloneAttachment(DynamicObjectCollection cols) {
        return cloneCols(cols);
    }

    /**
     * @msg 清除排除字段的值
     */
    public static void cleanExcludedFieldValue(DynamicObject newObj,  Set<String> excludedFields) {

        // Sets to null every property of the object that appears in excludedFields. excludedFields
        // must not be null.
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(newObj);

        for (String property : properties) {
            if (excludedFields.contains(property)) {
                newObj.set(property, null);
            }
        }
    }


    /**根据单据编号查寻源单ID
     * @param projectNo
     * @return
     */
    public static long getProjectIdByProjectNo(String projectNo) {
        // Blank numbers and unknown numbers both give 0.
        if (StringUtils.isBlank(projectNo)) {
            return 0;
        }
        DynamicObject projectObj = QueryServiceHelper.queryOne("src_project", "id", new QFilter[] { new QFilter("billno", QCP.equals, projectNo)});
        if (null == projectObj) {
            return 0;
        }
        return projectObj.getLong("id");
    }

    /**根据实体编码获节点编码
     * @param entityName
     * @return
     */
    public static String getNodeNoByEntityName(String entityName) {
        // Finds the pds_biznode whose business object number equals the entity name. Null when
        // there is none.
        QFilter qfilter = new QFilter("bizobject.number", QCP.equals, entityName);
        DynamicObject nodeObj = QueryServiceHelper.queryOne("pds_biznode", "number", qfilter.toArray());
        if (null == nodeObj) {
            return null;
        }
        return nodeObj.getString("number");
    }

    /**根据实体编码获节点ID
     * @param entityName
     * @return
     */
    public static long getNodeIdByEntityName(String entityName) {
        // Same lookup as getNodeNoByEntityName, returning the node id, or 0 when there is none.
        QFilter qfilter = new QFilter("bizobject.number", QCP.equals, entityName);
        DynamicObject nodeObj = QueryServiceHelper.queryOne("pds_biznode", "id", qfilter.toArray());
        if (null == nodeObj) {
            return 0;
        }
        return nodeObj.getLong("id");
    }

    /**根据节点获取实体名称
     * @param nodeId
     * @return
     */
    public static String getNodeEntityNameById(long nodeId) {
        // Reverse lookup: from a node id to the number of its business object. Null when the node
        // is missing.
        QFilter qfilter = new QFilter("id", QCP.equals, nodeId);
        DynamicObject nodeObj = QueryServiceHelper.queryOne("pds_biznode", "bizobject.number", qfilter.toArray());
        if (nodeObj != null) {
            return nodeObj.getString("bizobject.number");
        }
        return null;
    }


    /**将上下文参数中得Map中得key值转成Sting类型
     * @param context
     * @return
     */
    public static Map<String, Object> convertParamMap(ExtPluginContext context) {

        // Keys are cast to String, so a non-string key throws ClassCastException. A null or empty
        // parameter map gives null, not an empty map.
        if (null == context.getParamMap() || context.getParamMap().size() == 0) {
            return null;
        }
        Map<String, Object> paramMap = new HashMap<>(context.getParamMap().size());
        for (Map.Entry<Object, Object> entry : context.getParamMap().entrySet()) {
            paramMap.put((String)entry.getKey(),  entry.getValue());
        }
        return paramMap;
    }

    /**删除单据及组件
     * @param billObj
     */
    public static void deleteBillAndComp(DynamicObject billObj) {
        if (null == billObj) {
            return;
        }
        // The bill is reloaded by its key, so component lookups work on the stored version.
        billObj = BusinessDataServiceHelper.loadSingle(billObj.getPkValue(), billObj.getDataEntityType().getName());
        //单据
        List<String> compKeys = TemplateUtil.getCompKeyList(billObj);
        // Every component found through TemplateUtil is deleted by id before the bill itself is
        // deleted.
        for (String compKey : compKeys) {
            DynamicObject compObj = TemplateUtil.getCompData(billObj, compKey);
            if (null != compObj) {
                DeleteServiceHelper.delete(compObj.getDataEntityType().getName(),
                         new QFilter[] {new QFilter("id", QCP.equals, SrmCommonUtil.getPkValue(compObj))});
            }
        }
        DeleteServiceHelper.delete(billObj.getDataEntityType().getName(),
                new QFilter[] {new QFilter("id", QCP.equals, SrmCommonUtil.getPkValue(billObj))});
    }

    /**构建操作失败错误信息
     * @param saveResult
     * @param sb
     */
    public static void buildOpErrorMessage(OperationResult saveResult, StringBuilder sb) {
        // Appends every error or validation message, each followed by a newline, to the caller's
        // builder.
        for (IOperateInfo operateInfo : saveResult.getAllErrorOrValidateInfo()) {
            sb.append(operateInfo.getMessage()).append('\n');
        }
    }


    /**根据实体取启用的角色id集合
     * @param entityName
     * @return
     */
    public static Set<Long> getBizRoleIdSetByEntityName(String entityName) {
        // Only audited, enabled roles with an entry for a node of this entity count. Null rather
        // than an empty set when there are none.
        QFilter roleFilter = new QFilter("status", QCP.equals, BillStatusEnum.AUDIT.getVal());
        roleFilter.and("enable", QCP.equals, true);
        roleFilter.and("entryentity.biznode.bizobject", QCP.equals, entityName);
        DynamicObjectCollection rows = QueryServiceHelper.query("pds_bizrole", "id", roleFilter.toArray());
        if (rows.size() == 0) {
            return null;
        }
        return rows.stream().map(e->e.getLong("id")).collect(Collectors.toSet());
    }


    /**根据来源实体类型和目标实体类型pagCache的key值类型
     * @param currentView
     * @param fromEntityName
     * @param toEntityName
     * @return
     */
    public static String getPageIdKey(IFormView currentView, String fromEntityName, String toEntityName) {
        // The key has the form pageId_from_to_pageid, e.g. p1_A_B_pageid. A null view gives null.
        if (null == currentView) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(currentView.getPageId());
        sb.append('_').append(fromEntityName);
        sb.append('_').append(toEntityName);
        sb.append('_').append("pageid");
        return sb.toString();
    }


    /**判断源单元素是否在目标数组中
     * @param sourceObj
     * @param targetStr
     * @return
     */
    public static boolean isEqualOrContain(Object sourceObj, String targetStr) {
        // A String must match exactly, and a List or Set must contain targetStr. Any other type
        // gives false.
        if (null == sourceObj || StringUtils.isBlank(targetStr)) {
            return false;
        }
        if (sourceObj instanceof String) {
           return sourceObj.toString().equals(targetStr);
        } else if(sourceObj instanceof List) {
           return ((List)sourceObj).contains(targetStr);
        } else if(sourceObj instanceof Set) {
            return  ((Set)sourceObj).contains(targetStr);
        }
        return false;
    }

    /**获取ID集合
     * @param rows
     * @return
     */
    public static Long[] getPkIds(DynamicObjectCollection rows) {
        // Every row must carry an id field. The ids keep the row order.
        List<Long> idList = rows.stream().map(e-> e.getLong("id")).collect(Collectors.toList());
        return idList.toArray(new Long[0]);
    }



    /**是否可查看标准清单
     * @param billObj
     * @return
     */
    public static boolean isShowPurlistItemBeforeOpen(DynamicObject billObj) {

        /**
         * 1、如果开标状态不为未开标，则可以查看
         * 2、若流程未开标前显示开标数据，则可以允许查看标准清单
         * 3、若为资格预审，则判断是否已开标
         */
        String openStatus = billObj.getString("openstatus");
        if (!BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus)) {
            return true;
        }

        // The checks run cheapest first: the open status on the object, then the flow parameter,
        // and then, only for src_aptitudeaudit, the database lookup in isOpenApt.
        long sourceFlowId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("srctype"));
        if (ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                "isShowPurlistItemBeforeOpen", false, SrmCommonUtil.getPkValue(billObj)))) {
            return true;
        }
        /**资格预审*/
        if ("src_aptitudeaudit".equals(billObj.getDataEntityType().getName())) {
            return isOpenApt(billObj);
        }
        return false;
    }

    /**判断标的是否是已开标
     * @param billObj
     * @return
     */
    public static boolean isOpenApt(DynamicObject billObj) {
        // Looks for a row of this bill with isaptopen true: in src_supplieropen when suppliers
        // open their own bids, and in src_bidopenpackage otherwise.
        long projectId = SrmCommonUtil.getPkValue(billObj);
        QFilter aptFilter = new QFilter("billid", QCP.equals, projectId);
        aptFilter.and("isaptopen", QCP.equals, true);
        if (isOpenBySupplier(billObj)) {
            return QueryServiceHelper.exists("src_supplieropen", aptFilter.toArray());
        } else {
            return QueryServiceHelper.exists("src_bidopenpackage", aptFilter.toArray());
        }
    }


    /**根据参数获取字段映射的分录
     * @param number
     * @param sourceEntity
     * @param targetEneity
     * @return
     */
    public static DynamicObjectCollection getFieldMapperRows(String number, String sourceEntity, String targetEneity) {
        // A number selects one mapping directly. Without it, the mapping is chosen by source and
        // target bill.
        QFilter qfilter = null;
        if (null != number) {
            qfilter =  new QFilter("number", QCP.equals, number);
        } else {
            qfilter =  new QFilter("sourcebill", QCP.equals, sourceEntity);
            qfilter.and("targetbill", QCP.equals, targetEneity);
        }
        // Either way, only audited and enabled mappings count. isdefault desc puts the default
        // mapping first, and then the mappings sort by number.
        qfilter.and("status", QCP.equals, BillStatusEnum.AUDIT.getVal());
        qfilter.and("enable", QCP.equals, "1");
        String oderBy = "isdefault desc,number";
        DynamicObjectCollection objs = QueryServiceHelper.query("pds_fieldmapper", "id", qfilter.toArray(), oderBy);
        if (objs.size() == 0) {
            return null;
        }
        // Only the first mapping is loaded in full, and its entryentity rows are returned. Null
        // when no mapping matches.
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(objs.get(0).getLong("id"), "pds_fieldmapper");
        return obj.getDynamicObjectCollection("entryentity");
    }

    /**根据参数获取字段映射的分录
     * @param sourceEntity
     * @param targetEneity
     * @return
     */
    public static DynamicObjectCollection getFieldMapperRows(String sourceEntity, String targetEneity) {
        return getFieldMapperRows(null, sourceEntity, targetEneity);
    }

    /**根据参数获取字段映射的源字段
     * @param number
     * @param sourceEntity
     * @param targetEneity
     * @return
     */
    public static List<String> getPropertiesFromFieldMapper(String number, String sourceEntity, String targetEneity) {
        DynamicObjectCollection rows = getFieldMapperRows(number, sourceEntity, targetEneity);
        if (null == rows || rows.size() == 0) {
            return null;
        }
        // Rows with an empty sourcefield are skipped. Null rather than an empty list when nothing
        // remains.
        List<String> properties = rows.stream().filter(e->e.getString("sourcefield").length() > 0)
                .map(e->e.getString("sourcefield")).collect(Collectors.toList());
        if (null == properties || properties.size() == 0) {
            return null;
        }
        return properties;
    }

    /**根据参数获取字段映射的源字段
     * @param sourceEntity
     * @param targetEneity
     * @return
     */
    public static List<String> getPropertiesFromFieldMapper(String sourceEntity, String targetEneity) {
        return getPropertiesFromFieldMapper(null, sourceEntity, targetEneity);
    }

    /**根据参数获取字段映射的源及目标字段
     * @param number
     * @param sourceEntity
     * @param targetEneity
     * @return
     */
    public static List<String> getPropertiesFromFieldMapper2(String number, String sourceEntity, String targetEneity) {
        DynamicObjectCollection rows = getFieldMapperRows(number, sourceEntity, targetEneity);
        if (null == rows || rows.size() == 0) {
            return null;
        }
        // Each pair is built as "source|target", the form that copyDynamicObjectValue2 splits.
        // Rows missing either side are dropped.
        List<String> properties = rows.stream().filter(e->e.getString("sourcefield").length() > 0 && e.getString("targetfield").length() > 0)
                .map(e-> e.getString("sourcefield") + '|' + e.getString("targetfield")).collect(Collectors.toList());
        if (null == properties || properties.size() == 0) {
            return null;
        }
        return properties;
    }

    /**根据参数获取字段映射的源及目标字段
     * @param sourceEntity
     * @param targetEneity
     * @return
     */
    public static List<String> getPropertiesFromFieldMapper2(String sourceEntity, String targetEneity) {
        return getPropertiesFromFieldMapper2(null, sourceEntity, targetEneity);
    }


    /**执行操作
     * @param billObj
     * @param operationKey
     * @return
     */
    public static OperationResult doOperation(DynamicObject billObj, String operationKey) {
        return doOperation(billObj, operationKey, null);
    }

    /**执行操作
     * @param billObj
     * @param operationKey
     * @param option
     * @return
     */
    public static OperationResult doOperation(DynamicObject billObj, String operationKey, OperateOption option) {
        // A null bill gives null without running anything.
        if (null == billObj) {
            return null;
        }
        OperationResult result = null;
        if (null == option) {
            option = OperateOption.create();
        }
        // isStrict=false, ishasright=true and WF=false are written into the option object,
        // replacing any values the caller set under those names.
        option.setVariableValue("isStrict", String.valueOf(false));
        option.setVariableValue("ishasright", String.valueOf(true));
        option.setVariableValue("WF", String.valueOf(false));
        // Any exception becomes a null result, so null means either no bill or a failed call. A
        // result that is not null can still report failure.
        try {
            result = OperationServiceHelper.executeOperate(operationKey, billObj.getDynamicObjectType().getName(),
                    new Long[]{billObj.getLong("id")}, option);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * @param objectName
     * @param billObj
     */
    public static void setBillNo(String objectName, DynamicObject billObj) {
        // Nothing happens unless a code rule exists for the entity. A blank billno is first
        // generated from the rule.
        if (!CodeRuleServiceHelper.isExist(objectName, billObj, null)) {
            return;
        }
        String billNo = billObj.getString("billno");
        final String preBillNo = billNo;
        if (StringUtils.isBlank(billNo)) {
            billNo = CodeRuleServiceHelper.getNumber(objectName, billObj, null);
        }
        if (StringUtils.isBlank(billNo)) {
            return;
        }
        long billId = SrmCommonUtil.getPkValue(billObj);
        // Up to five attempts. A number is taken once no other row has it (this bill is excluded
        // when it has an id); otherwise a fresh number is drawn. After five collisions the field
        // is left as it was.
        for (int i = 0; i < 5; i++) {
            QFilter billNoFilter = new QFilter("billno", QCP.equals, billNo);
            if (billId > 0) {
                billNoFilter.and("id", QCP.not_equals, billId);
            }
            if (!QueryServiceHelper.exists(objectName, billNoFilter.toArray())) {
                // The field is written only when the number differs from the original, so a number
                // that is already unique is not set again.
                if (null == preBillNo || !preBillNo.equals(billNo) ) {
                    billObj.set("billno", billNo);
                }
                break;
            }
            billNo = CodeRuleServiceHelper.getNumber(objectName, billObj, null);
        }
    }

    /**
     * @desc 复制动态对象分录值
     *
     * @param sourceRows
     * @param targetObj
     * @param targetEntry
     * @param excludedFields
     */
    public static void copyDynamicObjectEntryValue(DynamicObjectCollection sourceRows, DynamicObject sourceObj, String sourceEntry, DynamicObject targetObj, String targetEntry, Set<String> excludedFields) {
        // Appends to the target entry without clearing it and without storing source entry ids.
        copyDynamicObjectEntryValue(sourceRows, sourceObj, sourceEntry, targetObj, targetEntry, excludedFields, false, false);
    }

    /**
     * @desc 复制动态对象分录值
     *
     * @param sourceRows
     * @param targetObj
     * @param targetEntry
     * @param excludedFields
     * @param isRemoveAll
     * @msg 复制动态对象分录值
     */
    public static void copyDynamicObjectEntryValue(DynamicObjectCollection sourceRows, DynamicObject sourceObj, String sourceEntry, DynamicObject targetObj,
                                                   String targetEntry, Set<String> excludedFields, boolean isRemoveAll, boolean isCopyEntryId) {
        // When sourceRows is null or empty, the rows are read from sourceEntry of sourceObj
        // instead. When both are empty, nothing is copied.
        if (null == sourceRows || sourceRows.size() == 0) {
            sourceRows = sourceObj.getDynamicObjectCollection(sourceEntry);
        }
        if (null == sourceRows || sourceRows.size() == 0) {
            return ;
        }
        DynamicObjectCollection targetRows = targetObj.getDynamicObjectCollection(targetEntry);
        if (isRemoveAll) {
            // isRemoveAll clears the target entry before appending. Otherwise new rows follow the
            // existing ones.
            targetRows.removeAll(targetRows);
        }
        List<String> rowProperties = null;
        int seq = 1;
        for(DynamicObject sourceRow : sourceRows){
            DynamicObject targetRow = targetRows.addNew();
            if (null == rowProperties) {
                // Property names are read once, from the first new row, and reused for every row.
                rowProperties = DynamicObjectUtil.getDynamicAllProperties(targetRow);
            }
            // seq starts at 1 and rises by one for each copied row, whatever rows the target held
            // before.
            copyDynamicObjectValue(sourceRow, targetRow, rowProperties, excludedFields, seq++);
            if (isCopyEntryId) {
                // The source row id is stored in a field named targetEntry_entryid, for example
                // entryentity_entryid.
                targetRow.set(targetEntry + '_' + "entryid", sourceRow.getPkValue());
            }
        }
    }

    /**
     * @desc 根据Map将值填充到动态对象
     *
     * @param obj
     * @param valueMap
     */
    public static void setObjectValueFromMap(DynamicObject obj, Map<String, Object> valueMap) {
        // Each key must name a property of obj. A null or empty map changes nothing.
        if (null == valueMap || valueMap.size() == 0) {
            return ;
        }
        for(Map.Entry<String, Object> entry : valueMap.entrySet()){
            obj.set(entry.getKey(), entry.getValue());
        }
    }

    /**
     * @desc 获取当前登录IP
     *
     * @return
     */
    public static String getLoginIp() {
        // The request's login IP is trimmed before its first entry is taken.
        String loginIP =StringUtils.trim(RequestContext.get().getLoginIP());
        return getLoginIp(loginIP);
    }

    /**
     * @desc 获取第一个ip地址
     *
     * @param
     * @return
     */
    public static String getLoginIp(String loginIP) {
        // The value may hold a comma-separated list, and only the first entry is returned, so
        // "a,b" gives "a". Blank input gives null.
        if(StringUtils.isBlank(loginIP)){
            return null;
        }
        final String[] loginIPs = loginIP.split("\\,");
        return loginIPs[0];
    }

    /**
     * @param object
     */
    public static Set<Long> object2Set(Object object) {
        // The input is turned into a JSON array. Null elements and "null" strings are skipped, and
        // the rest go through object2Long, so unparseable entries become 0. An empty array gives
        // null.
        JSONArray jsonObjs = JSONArray.fromObject(object);
        if (null == jsonObjs || jsonObjs.size() == 0) {
            return null;
        }
        Set<Long> idSet = new HashSet<>(jsonObjs.size());
        for(int i = 0; i < jsonObjs.size(); i++){
            Object obj = jsonObjs.get(i);
            if (null == obj || "null".equals(obj.toString())) {
                continue;
            }
            idSet.add(object2Long(jsonObjs.get(i)));
        }
        return idSet;
    }


    /**判断是否为暂存的单据
     * @param billObj
     * @return
     */
    public static boolean isSaveStatus(DynamicObject billObj) {
        // A null bill or an empty billstatus counts as the SAVE status, since SAVE is also the
        // default passed to object2String.
        if (null == billObj) {
            return true;
        }
        String  status = PdsCommonUtils.object2String(billObj.get("billstatus"), BillStatusEnum.SAVE.getVal());
        return BillStatusEnum.SAVE.getVal().equals(status);
    }

    /**判断是否是有效的实体形态
     * @param view
     * @return
     */
    public static boolean isValidBillType(IFormView view) {
        if (view == null) {
            return false;
        }

        // A null view is invalid; otherwise the decision rests on its entity id alone.
        return isValidBillType(view.getEntityId());
    }

    /**判断是否是有效的实体形态
     * @param entityId
     * @return
     */
    public static boolean isValidBillType(String entityId) {
        // bos_list, src_apphome, wf_msg_center, bos_devportal_bizpagelist and ide_formdesigner are
        // rejected. Any other id, including null, passes.
        if ("bos_list".equals(entityId) || "src_apphome".equals(entityId)
                || "wf_msg_center".equals(entityId) || "bos_devportal_bizpagelist".equals(entityId)
                || "ide_formdesigner".equals(entityId)) {
            return false;
        }
        return true;
    }

    /**根据角色取参与人集合
     * @param projectId
     * @param number
     * @return
     */
    public static Set<Long> getBiddersByRoleNumber(long projectId, String number) {
        /**
         * 按项目和角色过滤，并排除作废状态的人员
         */
        QFilter qfilter = new QFilter("project", QCP.equals, projectId);
        qfilter.and("bizrole.number", QCP.equals, number);
        qfilter.and("entrystatus", QCP.not_equals, "E");
        DynamicObjectCollection rows = QueryServiceHelper.query("src_memberclarify", "bidder.id", qfilter.toArray());
        // Null rather than an empty set when nobody matches.
        if(null != rows && rows.size() != 0){
           return rows.stream().map(e->e.getLong("bidder.id")).collect(Collectors.toSet());
        }
        return null;
    }


    /**构建字符串
     * @param args
     * @return
     */
    public static String  buildString(Object ... args){
        // Blank arguments, including null, are skipped, so buildString(5, "_", null, "x") gives
        // "5_x".
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (!StringUtils.isBlank(arg)) {
                sb.append(arg);
            }
        }
        return sb.toString();
    }


    /**提交并审核当前节点单据
     * @param projectId
     * @param projectObj
     * @param entityName
     * @return
     */
    public static OperationResult auditCurrentNode(long projectId, DynamicObject projectObj, String entityName) {

        // Nothing is done unless the project's flow contains the node bound to this entity. The
        // bill is then loaded using the project id as its key.
        String nodeNumber = PdsCommonUtils.getNodeNoByEntityName(entityName);
        if (!PdsFlowConfigUtils.existsSpecificNode(projectObj, nodeNumber)) {
            return null;
        }
        OperationResult result = null;
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, entityName);
        // Only a bill in SAVE status is submitted.
        if (BillStatusEnum.SAVE.getVal().equals(billObj.getString("billstatus"))) {
            //暂存状态先提交
            result = PdsCommonUtils.doOperation(billObj, "submit");
        }
        // Audit runs only after a submit that succeeded in this same call. A bill that was already
        // submitted or audited therefore yields null, because no submit was attempted.
        if (null != result && result.isSuccess()) {
            result = PdsCommonUtils.doOperation(billObj, "audit");
        }

        return result;
    }

    /**撤销当前节点单据的提交或审核
     * @param projectId
     * @param projectObj
     * @param entityName
     * @return
     */
    public static OperationResult unAuditCurrentNode(long projectId, DynamicObject projectObj, String entityName) {
        // Same flow-node guard and loading as auditCurrentNode.
        String nodeNumber = PdsCommonUtils.getNodeNoByEntityName(entityName);
        if (!PdsFlowConfigUtils.existsSpecificNode(projectObj, nodeNumber)) {
            return null;
        }
        OperationResult result = null;
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, entityName);

        // A submitted bill is unsubmitted and an audited one unaudited. Any other status yields
        // null.
        if (BillStatusEnum.SUBMIT.getVal().equals(billObj.getString("billstatus"))) {
            //已提交则撤销提交
            result = PdsCommonUtils.doOperation(billObj, "unsubmit");
        } else if(BillStatusEnum.AUDIT.getVal().equals(billObj.getString("billstatus"))) {
            result = PdsCommonUtils.doOperation(billObj, "unaudit");
        }
        return result;
    }

    /**是否按包采购
     * @param projectObj
     * @return
     */
    public static boolean isByPackage(DynamicObject projectObj) {
        if (null == projectObj) {
            return false;
        }
        // An empty managetype defaults to 1, and only 2 means purchasing by package.
        String manageType = PdsCommonUtils.object2String(projectObj.get("managetype"), "1");
        if("2".equals(manageType)){
            return true;
        }
        return false;
    }

    /**获取供应商和包组合key
     * @param obj
     * @param isByPackage
     * @return
     */
    public static String getSup_Pkg_Key(DynamicObject obj, boolean isByPackage) {
        // Passing 0 for both ids makes the key read supplier.id and package.id from the object.
        return getSup_Pkg_Key(obj, isByPackage, 0, 0);
    }
    /**获取供应商和包组合key
     * @param obj
     * @param isByPackage
     * @param supplierId
     * @param packageId
     * @return
     */
    public static String getSup_Pkg_Key(DynamicObject obj, boolean isByPackage, long supplierId, long packageId) {
        // Ids of 0 or below fall back to the object's supplier.id and package.id. Supplier 12 and
        // package 34 give "12_34" by package and "12" otherwise.
        if (supplierId <= 0) {
            supplierId = obj.getLong("supplier.id");
        }
        StringBuilder sb = new StringBuilder(String.valueOf(supplierId));
        if (isByPackage) {
            if (packageId <= 0) {
                packageId = obj.getLong("package.id");
            }
            sb.append('_').append(String.valueOf(packageId));
        }
        return sb.toString();
    }

    /**
     * @param codeLength 验证码长度
     * @return 生成的验证码
     */
    public static String generateRandomCode(int codeLength, Set<String> existCodeSet) {
        // A length of 0 or below defaults to 4 digits.
        if (codeLength <= 0) {
            codeLength = 4;
        }

        StringBuilder sb = new StringBuilder().append('1');
        for (int i = 0; i < codeLength - 1; i++) {
            sb.append('0');
        }

        // min is 10^(n-1) and max is 10^n, so 4 digits give 1000 and 10000. max must fit an int,
        // which holds only while codeLength is at most 9.
        int min = Integer.parseInt(sb.toString());
        int max = Integer.parseInt(sb.append('0').toString());
        while (true) {
            String newCode = String.valueOf(RandomUtils.getRandomInt(max-min+min+1, new SecureRandom()));
            // Candidates of the wrong length are drawn again. existCodeSet.add both checks and
            // records the code, so repeated calls with the same set never return a duplicate, and
            // the loop runs until a fresh code appears.
            if (newCode.length() == codeLength && existCodeSet.add(newCode)) {
                return newCode;
            }
        }
    }


    /**根据字段映射复制值
     * @param sourceEntityId
     * @param sourceId
     * @param sourceMap
     * @param targetEntityId
     * @param targetId
     * @param targetMap
     */
    public static void copyDynamicObjectValueByFieldMap(String sourceEntityId, long sourceId, Map<String, DynamicObject> sourceMap,
                                                   String targetEntityId, long targetId, Map<String, DynamicObject> targetMap ) {

        // Nothing is copied when no audited, enabled field mapping exists between the two
        // entities.
        List<String> propertyMap = getPropertiesFromFieldMapper2(sourceEntityId, targetEntityId);
        if (null == propertyMap || propertyMap.size() == 0) {
            return;
        }
        // sourceMap and targetMap act as caches owned by the caller, keyed id_entity, so a batch
        // loads each object only once.
        String sourceKey = PdsCommonUtils.buildString(sourceId, "_", sourceEntityId);
        DynamicObject sourceObj = sourceMap.get(sourceKey);
        if (null == sourceObj) {
            sourceObj = BusinessDataServiceHelper.loadSingle(sourceId, sourceEntityId);
            sourceMap.put(sourceKey, sourceObj);
        }
        String targetKey = PdsCommonUtils.buildString(targetId, "_", targetEntityId);
        DynamicObject targetObj = targetMap.get(targetKey);
        if (null == targetObj) {
            targetObj = BusinessDataServiceHelper.loadSingle(targetId, targetEntityId);
            targetMap.put(targetKey,  targetObj);
        }
        // seq -1 skips the sequence, and the empty exclusion set copies every mapped pair. The
        // target is changed in memory only; saving is up to the caller.
        copyDynamicObjectValue2(sourceObj, targetObj, propertyMap, Collections.emptySet(), -1, null);
    }


    /**获取必录的价格或金额
     * @param taxType
     * @param decisionTpe
     * @param prefix
     * @return
     */
    public static Map<String, String> getMustInputPriceOrAmountField(String taxType, String decisionTpe, String prefix, String subfix) {
        // taxType 2 selects untaxed fields and anything else selects taxed ones. Decision type 1
        // selects price and anything else amount. With prefix "sup", suffix "_1", taxType 1 and
        // decision type 2, the fieldid is suptaxamount_1.
        Map<String, String> fieldMap = new HashMap<>(2);
        if ("2".equals(taxType)) {
            if ("1".equals(decisionTpe)) {
                fieldMap.put("fieldid", prefix + "price" + subfix);

                /**0 未税单价
                 * @msg PdsCommonUtils_8
                 */
                fieldMap.put("fieldname", ResManager.loadKDString("未税单价",
                        "PdsCommonUtils_8", "scm-pds-common", new Object[0]));
            } else {
                fieldMap.put("fieldid", prefix + "amount" + subfix);

                /**0 未税金额
                 * @msg PdsCommonUtils_9
                 */
                fieldMap.put("fieldname", ResManager.loadKDString("未税金额",
                        "PdsCommonUtils_9", "scm-pds-common", new Object[0]));
            }
        } else {
            if ("1".equals(decisionTpe)) {
                fieldMap.put("fieldid", prefix + "taxprice" + subfix);

                /**0 含税单价
                 * @msg PdsCommonUtils_10
                 */
                fieldMap.put("fieldname", ResManager.loadKDString("含税单价",
                        "PdsCommonUtils_10", "scm-pds-common", new Object[0]));
            } else {
                fieldMap.put("fieldid", prefix + "taxamount" + subfix);

                /**0 价税合计
                 * @msg PdsCommonUtils_11
                 */
                fieldMap.put("fieldname", ResManager.loadKDString("价税合计",
                        "PdsCommonUtils_11", "scm-pds-common", new Object[0]));
            }
        }
        return fieldMap;
    }

    /**转换对象为日期
     *
     * @param obj
     * @return
     */
    public static Date object2Date(Object obj) {
        // Any non-Date value, including a date string, gives null rather than being parsed.
        if (null == obj) {
            return null;
        }
        if (obj instanceof Date) {
           return (Date)obj;
        } else {
            return null;
        }
    }

    /**
     * 转换对象为DynamicObject对象
     *
     * @param obj
     * @return
     */
    public static DynamicObject object2DynamicObject(Object obj) {
        // Any value that is not a DynamicObject gives null rather than an exception.
        if (null == obj) {
            return null;
        }
        if (obj instanceof DynamicObject) {
            return (DynamicObject)obj;
        } else {
            return null;
        }
    }

    /**
     * A collection passes through unchanged, a DynamicObject[] is wrapped into a new untyped
     * collection in array order, and anything else gives null.
     */
    public static DynamicObjectCollection object2DynamicObjectCollection(Object obj) {
        if (null == obj) {
            return null;
        }
        if (obj instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection)obj;
        }
        if (obj instanceof DynamicObject[]) {
            DynamicObject[] objs = (DynamicObject[]) obj;
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject row : objs) {
                rows.add(row);
            }
            return rows;
        }
        return null;
    }

    /**
     * 获取多选基础资料集合
     * @param rows
     * @return
     */
    public static Set<Long> getMultiBaseDataIdSet(DynamicObjectCollection rows) {
        // Reads fbasedataid.id from each row of a multi-select base data collection. Any failure,
        // such as rows of another shape, gives null, as does an empty or null collection.
        if (null != rows && rows.size() != 0) {
            try {
                return rows.stream().map(e->e.getLong("fbasedataid.id")).collect(Collectors.toSet());
            } catch (Exception e) {
               return null;
            }

        } else {
            return null;
        }
    }

    /**获取基础资料名称
     * @param obj
     * @return
     */
    public static String getBaseDataName(DynamicObject obj) {
        // Returns an empty string for a null object or when reading name fails.
        if (null == obj) {
            return "";
        }
        try {
            return obj.getString("name");
        } catch (Exception e) {
            return "";
        }
    }

    /**获取基础资料名称
     * @param rows
     * @return
     */
    public static String getMultiBaseDataName(DynamicObjectCollection rows) {
        if (null != rows && rows.size() != 0) {
            try {
               // Distinct names are rendered with Set.toString, so the text looks like [A, B] in
               // hash order. An empty or failing collection gives an empty string.
               Set<String> nameSet = rows.stream().map(e->e.getString("fbasedataid.name")).collect(Collectors.toSet());
               if (null == nameSet || nameSet.size() <= 0) {
                   return "";
               }
               return nameSet.toString();
            } catch (Exception e) {
                return "";
            }

        } else {
            return "";
        }
    }


    /**从上下文中获取单据
     * @param context
     * @param billId
     * @param entityName
     * @return
     */
    public static DynamicObject getBillObjFromContext(ExtPluginContext context, long billId, String entityName) {
        DynamicObject billObj = null;
        // The context caches one bill. Once context_billid is set, later calls return the stored
        // bill whatever billId they pass, so a context suits one bill only.
        if (null != context.getParamMap().get("context_billid")) {
            billObj = context.getBillObj();
        } else {
            billObj = BusinessDataServiceHelper.loadSingle(billId, entityName);
            context.setBillObj(billObj);
            context.getParamMap().put("context_billid", billId);
        }
        return billObj;
    }

    /**通过员工角色注册，获取供应商
     * @return
     */
    public static List<Long> getSupplierByUserOfBizPartner() {
        List<Long> supplierIds = null;
        try {
            // Any exception from the partner lookup becomes an empty immutable list.
            supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner();
        } catch (Exception e) {
            supplierIds = Collections.emptyList();
        }
        return supplierIds;
    }

    /**
     * 更新流程及相关参数数据
     * @param flowId
     * @param paramId
     * @param value
     */
    public static void updateFlowParam(long flowId, long paramId, Object value){
        DynamicObject flowObj = BusinessDataServiceHelper.loadSingle(flowId, "pds_flowconfig");
        DynamicObjectCollection rows = flowObj.getDynamicObjectCollection("entryentity_para");
        boolean isChanged = false;
        // The first entry row for paramId gets the new value. When none exists, a new row is
        // appended.
        for(DynamicObject row : rows) {
            if (paramId == row.getLong("parameter.id")) {
                row.set("paramvalue", value);
                isChanged = true;
                break;
            }
        }

        if(!isChanged){
            DynamicObject row = rows.addNew();
            row.set("parameter", paramId);
            row.set("paramvalue", value);
        }
        // The flow is saved first and its cached copies are removed afterwards, so the next read
        // reloads the stored values.
        PdsCommonUtils.saveDynamicObjects(flowObj);
        removeFolwInstance(flowObj);
    }

    /**
     * 更新流程及相关参数数据
     * @param flowNumber
     * @param paramNumber
     * @param value
     */
    public static void updateFlowParam(String flowNumber, String paramNumber, Object value){
        // Both numbers are resolved with getBasedataIdByNumber, which yields 0 for an unknown
        // number.
        long flowId = getBasedataIdByNumber("pds_flowconfig", flowNumber);
        long paramId = getBasedataIdByNumber("pds_extdata", paramNumber);
        updateFlowParam(flowId, paramId, value);

    }

    /**
     * 移除缓存中的对象
     * @param flowObj
     */
    public static void removeFolwInstance(DynamicObject flowObj) {
        // A flow config may be cached under its id or number, with either a "|" or "_" separator,
        // so all four keys are removed.
        String id = flowObj.getString("id");
        String number = flowObj.getString("number");
        PdsObjectPools.removeInstance("pds_flowconfig|" + id);
        PdsObjectPools.removeInstance("pds_flowconfig|" + number);
        PdsObjectPools.removeInstance("pds_flowconfig_" + id);
        PdsObjectPools.removeInstance("pds_flowconfig_" + number);
    }

    /**根据寻源单删除数据
     * @param entityName
     * @param projectField
     * @param projectId
     * @param projectNo
     */
    public static void deleteDataByProject(String entityName, String projectField, long projectId, String projectNo) {
        // A positive id filters on the project field directly. Otherwise the match goes through
        // projectField.billno.
        QFilter delFilter = null;
        if (projectId > 0) {
            delFilter = new QFilter(projectField, QCP.equals, projectId);
        } else {
            delFilter = new QFilter(projectField + '.' + "billno", QCP.equals, projectNo);
        }
        DeleteServiceHelper.delete(entityName, delFilter.toArray());

    }

    /**更新单据字段值
     * @param entityName
     * @param qfilter
     * @param paramMap
     */
    public static void updateObjectValue(String entityName, QFilter qfilter, Map<String, Object> paramMap) {
        // Select fields are the map keys taken from Set.toString with the brackets removed, so
        // keys {a, b} give "a, b".
        String selectFields = paramMap.keySet().toString().replace("[", "").replace("]", "");
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, selectFields, qfilter.toArray());
        if (rows == null || rows.length == 0) {
            return;
        }
        // Every loaded row receives every value, and all rows are saved in one call.
        for (DynamicObject row : rows) {
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                row.set(entry.getKey(), entry.getValue());
            }
        }
        saveDynamicObjects(rows);
    }


    /**
     * @desc 执行操作
     *
     * @param entityName
     * @param billIds
     * @param operationKey
     * @param option
     * @return
     */
    public static OperationResult doOperation(String entityName, Long[] billIds, String operationKey, OperateOption option) {
        // Same option handling and exception swallowing as the single-bill overload, applied to
        // many ids at once.
        if (null == billIds || billIds.length == 0) {
            return null;
        }
        OperationResult result = null;
        if (null == option) {
            option = OperateOption.create();
        }
        option.setVariableValue("isStrict", String.valueOf(false));
        option.setVariableValue("ishasright", String.valueOf(true));
        option.setVariableValue("WF", String.valueOf(false));
        try {
            result = OperationServiceHelper.executeOperate(operationKey, entityName,
                    billIds, option);
        } catch (Exception ignored) {
        }
        return result;
    }


    /**判断集合2是不是集合1的子集
     * @param idSet1
     * @param idSet2
     * @return
     */
    public static boolean isContainsAll(Set<Long> idSet1, Set<Long> idSet2) {
        // A null or empty set on either side gives false, even though an empty set is formally a
        // subset.
        if (idSet1 == null || idSet1.size() == 0 || idSet2 == null || idSet2.size() == 0) {
            return false;
        }
        return idSet1.containsAll(idSet2);
    }
    /**
     * 判断集合2是不是集合1的子集多选基础资料
     * @param obj
     * @param fieldName1
     * @param fieldName2
     * @return
     */
    public static boolean isContainsAll(DynamicObject obj, String fieldName1, String fieldName2) {
        // Both fields must exist on the object's type; otherwise the answer is false before any
        // ids are read.
        if (!obj.getDynamicObjectType().getProperties().containsKey(fieldName1) || !obj.getDynamicObjectType().getProperties().containsKey(fieldName2)) {
            return false;
        }
        return isContainsAll(MultiBasedataUtils.getBasedataIdSet(obj, fieldName1), MultiBasedataUtils.getBasedataIdSet(obj, fieldName2));
    }

    /**将上下文转成扩展过滤器上下文参数
     * @param contextObj
     * @return
     */
    public static ExtFilterContext convertExtFilterContext(Object contextObj) {

        // An ExtFilterContext is returned as it is.
        if (contextObj instanceof ExtFilterContext) {
            return (ExtFilterContext)contextObj;
        }

        ExtFilterContext fliterContext = new ExtFilterContext();
        // An ExtPluginContext is converted, with project and bill each falling back to the other
        // when missing. Any other input, including null, gives an empty context.
        if (contextObj instanceof ExtPluginContext) {
            ExtPluginContext extContext = (ExtPluginContext)contextObj;
            fliterContext.setProjectObj(null == extContext.getProjectObj() ? extContext.getBillObj() : extContext.getProjectObj());
            fliterContext.setBillObj(null == extContext.getBillObj() ? extContext.getProjectObj() : extContext.getBillObj());
            fliterContext.setParamMap(PdsCommonUtils.convertParamMap(extContext));
        }
        return fliterContext;

    }


    /**设置TableValueSetter值
     * @param ts
     * @param sourceObj
     * @param properties
     * @param index
     */
    public static void setTableValueSetterValue(TableValueSetter ts, DynamicObject sourceObj, List<String> properties, int index) {
        // Properties the source type lacks are skipped. References are set by their id and
        // collections are cloned.
        for (String pro : properties)  {
            if (null == sourceObj.getDynamicObjectType().getProperty(pro)) {
                continue;
            }
            if (sourceObj.get(pro) instanceof DynamicObject) {
                ts.set(pro, sourceObj.getLong( pro + '.' + "id"), index);
            } else if (sourceObj.get(pro) instanceof DynamicObjectCollection) {
                ts.set(pro, PdsCommonUtils.cloneCols(sourceObj, pro), index);
            } else {
                ts.set(pro, sourceObj.get(pro), index);
            }
        }
        // The source primary key is always written to id at the same index, after the other
        // properties.
        ts.set("id", sourceObj.getPkValue(), index);

    }


    /**获取当前分录选中行
     * @param view
     * @param entityName
     * @return
     */
    public static DynamicObject getEntryEntitySelectRow(IFormView view, String entityName) {
        // Returns the selected row's entity from the model, using the index from
        // getEntryEntitySelectIndex.
        int index = getEntryEntitySelectIndex(view, entityName);
        if (index < 0) {
            return null;
        }
        return view.getModel().getEntryRowEntity(entityName, index);
    }


    /**获取当前分录选中行的索引
     * @param view
     * @param entityName
     * @return
     */
    public static int getEntryEntitySelectIndex(IFormView view, String entityName) {
        // With no selection the index 0 is returned, which points at the first row. With several
        // rows selected, the first selected index is used.
        EntryGrid entryGrid = (EntryGrid) view.getControl(entityName);
        int[] indexs = entryGrid.getSelectRows();
        if (indexs.length == 0) {
            return 0;
        }
        return indexs[0];
    }


    /**
     * Map设置值
     * @param valueMap
     * @param key
     * @param values
     * @return
     */
    public static <K,T> void putMap_SetValue(Map<K, Set<T>> valueMap, K key, Set<T> values) {
        // A new set is created for an unseen key; otherwise the existing set is merged into.
        // Duplicates collapse.
        Set<T> valueSet = (null == valueMap.get(key)) ? new HashSet<>() : valueMap.get(key);
        valueSet.addAll(values);
        valueMap.put(key, valueSet);
    }

    /**
     * Map设置值
     * @param valueMap
     * @param key
     * @param value
     * @return
     */
    public static <K,T> void putMap_SetValue(Map<K, Set<T>> valueMap, K key, T value) {
        // Adds a single value to the key's set, creating the set on first use.
        Set<T> valueSet = (null == valueMap.get(key)) ? new HashSet<>() : valueMap.get(key);
        valueSet.add(value);
        valueMap.put(key, valueSet);
    }



    /**
     * Map设置值
     * @param valueMap
     * @param key
     * @param values
     * @return
     */
    public static <K,T> void putMap_ListValue(Map<K, List<T>> valueMap, K key, List<T> values) {
        // Appends all values to the key's list, creating it on first use. Order and duplicates are
        // kept.
        List<T> valueSet = (null == valueMap.get(key)) ? new ArrayList<>() : valueMap.get(key);
        valueSet.addAll(values);
        valueMap.put(key, valueSet);
    }

    /**
     * Map设置值
     * @param valueMap
     * @param key
     * @param value
     * @return
     */
    public static <K,T> void putMap_ListValue(Map<K, List<T>> valueMap, K key, T value) {
        // Appends one value to the key's list, creating it on first use.
        List<T> valueSet = (null == valueMap.get(key)) ? new ArrayList<>() : valueMap.get(key);
        valueSet.add(value);
        valueMap.put(key, valueSet);
    }

    /**
     * 构建新的valueSet，防止乱入其他对象
     * @param valueSet
     * @return
     */
    public static <T> Set<T> buildSet(Set<T> valueSet) {
        // A shallow copy into a new HashSet. valueSet must not be null.
        Set<T> newValueSet = new HashSet<>();
        newValueSet.addAll(valueSet);
        return newValueSet;
    }

    /**
     * 构建新的valuelist，防止乱入其他对象
     * @param valueList
     * @return
     */
    public static <T> List<T> buildList(List<T> valueList) {
        // A shallow copy into a new ArrayList in the same order. valueList must not be null.
        List<T> newValueList = new ArrayList<>();
        newValueList.addAll(valueList);
        return newValueList;
    }

    /**是否招投标应用或指定用户类型
     * @param appId
     * @param userType
     * @return
     */
    public static boolean isTnd(String appId, String userType) {
        // True when appId is tnd or sw, or when userType is 3; any one of these is enough.
        if (!"tnd".equals(appId) && !"sw".equals(appId) && !"3".equals(userType)) {
            return false;
        }
        return true;
    }



}
