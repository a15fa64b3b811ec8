/*
 * Fills a supplier-selection form from a sourcing project. initModel first has initProject load
 * the project and its base info into the shared SupplierContext and build the purchase-list
 * filter; the later steps copy values from those objects onto the view's model. The order matters:
 * initCategory and initPurlist query with the filter that initProject stores, initPurlist acts
 * only on the pick scheme that initPurchaseType's predecessor initPickScheme puts in the context,
 * and most steps read the project or base info objects. When no project id is passed, initProject
 * stores nothing and initModel stops before any later step runs.
 */
package kd.scm.pds.common.selecttool;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.field.ComboEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.enums.SrcBizTypeEnums;
import kd.scm.pds.common.inviteenum.SupplierTypeEnum;
import kd.scm.pds.common.util.ComboEditUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;

public class PdsInitModel implements IPdsInitModel<SupplierContext> {

    @Override
    public void initModel(SupplierContext context) {

        // 设置项目
        initProject(context);

        // Stops when initProject stored no project, for example when the "project" parameter is
        // missing or 0; most later steps read the project or base info object and could not run
        // without it.
        if (context.getProjectObj() == null) {
            return;
        }

        //设置抽标方案
        initPickScheme(context);

        // 设置采购品类
        initCategory(context);

        // 设置采购管理组织/部门/采购主体
        initPurOrg(context);

        // 设置采购类型
        initPurchaseType(context);

        // 设置供应商选择类型
        initSupplierType(context);

        // 设置其他信息
        initOtherInfo(context);

        // 设置需求清单，包类别
        initPurlist(context);
    }

    /**
     * 初始化抽标方案，将方案字段复制到单据
     * 
     * @param context
     *            上下文
      
    */
    public void initPickScheme(SupplierContext context) {
        // Only a positive pick scheme id loads a scheme; otherwise this step sets no pick scheme
        // in the context, which makes initPurlist return at once and lets PdsReturnData send its
        // data.
        long pickSchemeId = PdsCommonUtils.object2Long(context.getParamMap().get("pickscheme"));
        if (pickSchemeId > 0) {
            // 单据
            DynamicObject billObj = context.getView().getModel().getDataEntity(true);
            // 抽标方案
            DynamicObject pickSchemeObj = BusinessDataServiceHelper.loadSingle(pickSchemeId,
                                                                               "src_supplierpick");
            // The property names come from the loaded scheme itself, so the set of fields handed
            // to the copy helper follows the scheme entity rather than a fixed list.
            List<String> properties = DynamicObjectUtil.getDynamicAllProperties(pickSchemeObj);
            PdsCommonUtils.copyDynamicObjectValue(pickSchemeObj, billObj, properties, new HashSet<>(), -1);
            context.getView().getModel().setValue("pickscheme", pickSchemeObj);
            context.setPickSchemeObj(pickSchemeObj);
            // Checked after the copy, so this reads any isallsupplier value the scheme has just
            // copied onto the bill; "2" turns on the all-supplier flag in the context.
            if ("2".equals(context.getView().getModel().getDataEntity().getString("isallsupplier"))) {
                // 如果是全选,不取选中的供应商
                context.setAllSupplier(true);
            }
            
        }
    }

    /**
     * 初始化项目及相关信息
     * 
     * @param context
     *            从前台获取的通用参数
      
    */
    public void initProject(SupplierContext context) {

        // 1.从前台获取信息
        Map<String, Object> paramMap = context.getParamMap();
        // The cast assumes the front end passes the id as a Long, and any other boxed type throws
        // ClassCastException. A missing value counts as 0 and ends the step before anything is
        // written to the context.
        long projectId = paramMap.get("project") == null ? 0 : (long) paramMap.get("project");
        if (projectId == 0)
            return;
        context.getView().getModel().setValue("project", projectId);
        // 查询原始清单
        QFilter qfilter = PdsPurlistUtils.getOriginalPurlistQFilter(projectId);
        // Each optional id set further narrows the original purlist filter: purlist rows by "id",
        // packages by the rows' package.
        if (null != paramMap.get("purlist_id")) {
            Set<Long> purlistIds = PdsCommonUtils.object2Set(paramMap.get("purlist_id"));
            qfilter.and("id", "in", purlistIds);
        }
        if (null != paramMap.get("package_id")) {
            Set<Long> packageIds = PdsCommonUtils.object2Set(paramMap.get("package_id"));
            qfilter.and("package.id", "in", packageIds);
        }
        // 获取项目/项目信息基本信息 一对多
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId,
                                                                        "src_project");
        // The base info is loaded with the project's own id, so this relies on the two entities
        // sharing a primary key.
        DynamicObject baseinfoObj = BusinessDataServiceHelper.loadSingle(projectId,
                                                                         "src_project_base");
	
        // 根据不同寻源方式实现不同功能
        String manageType = (String) context.getParamMap().get("managetype");
        // The "managetype" parameter must be present, because switching on a null String throws
        // NullPointerException.
        switch (manageType) {
            // 2.包
            case "2": {
                // In package mode the package field is set even for id 0, but only a positive id
                // narrows the filter. For example, packageid 0 leaves the filter as built above.
                long packageId = paramMap.get("packageid") == null ? 0 : (long) paramMap.get("packageid");
                context.getView().getModel().setValue("package",
                                                      new Object[] { packageId });
                if (packageId > 0) {
                    qfilter = qfilter.and("package.id", "=", packageId);
                }
            }
            break;
            // 3.原始需求清单
            case "3": {

                // This mirrors package mode: the purlist field is always set, and only a positive
                // purlistid adds the purlist.id condition.
                long purlistId = paramMap.get("purlistid") == null ? 0 : (long) paramMap.get("purlistid");
                context.getView().getModel().setValue("purlist",
                                                      new Object[] { purlistId });
                if (purlistId > 0) {
                    qfilter = qfilter.and("purlist.id", "=", purlistId);
                }
            }
            break;
            // Any other manage type sets neither field and keeps the filter unchanged.
            default:
                break;
        }
        // These values are stored last. initModel tests getProjectObj right after this method
        // returns, and initCategory and initPurlist both query with the stored filter.
        context.setProjectObj(projectObj);
        context.setBaseInfoObj(baseinfoObj);

        context.setPurlistQFilter(qfilter);
    }

    /**
     * 初始化采购品类
     * 
     * @param context
     *            上下文
      
    */
    public void initCategory(SupplierContext context) {
        // Sell-off projects take their categories from the material group whose number the
        // extension supplies; all other projects take the categories of the filtered purchase-list
        // rows. The list is not deduplicated, may be empty, and is written to the multi-value
        // category field in every case.
        List<Long> categoryList = null;
        // 如果是处置，按处置品类编码查询采购品类
        if (SourceTypeEnums.SELL_OFF.getValue().equals(context.getProjectObj().getString("sourcetype.number"))) {
            String number = context.getExtData().getSellCategoryNumber(context);
            DynamicObjectCollection rows = QueryServiceHelper.query("bd_materialgroup", "id",
                                                                    new QFilter[] { new QFilter("number", "=", number) });
            // Every group with that number is collected, so a number that matches no group leaves
            // the category field empty.
            categoryList = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        } else {
            // 通过清单单表查询
            DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "category.id",
                                                                    context.getPurlistQFilter().toArray());
            categoryList = rows.stream().map(row -> row.getLong("category.id")).collect(Collectors.toList());
        }
        context.getView().getModel().setValue("category", categoryList.toArray(new Object[categoryList.size()]));
    }

    /**
     * 初始化采管组织、采购部门、采购员、采购主体
     * 
     * @param context
     *            上下文
      
    */
    public void initPurOrg(SupplierContext context) {

        // 采购组织是多选项，所以需要收集分录
        DynamicObjectCollection rows = context.getProjectObj().getDynamicObjectCollection("purorg");
        // A project with no purorg entries falls back to its single org.id. Otherwise the whole
        // entry collection is handed to the multi-select field unchanged.
        if (rows == null || rows.size() == 0) {
            long purOrgId = context.getProjectObj().getLong("org.id");
            context.getView().getModel().setValue("purorg",
                                                  new Object[] { purOrgId });
        } else {
            context.getView().getModel().setValue("purorg", rows);
        }
        // 采购部门、采购员、采购主体
        context.getView().getModel().setValue("purdept",
                                              SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("purdept")));
        context.getView().getModel().setValue("purgroup",
                                              SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("purgroup")));
        context.getView().getModel().setValue("purgrouptype", ",1,2,");
    }

    /**
     * 根据业务模式初始设置采购类型
     * 
     * @param context
     *            上下文
      
    */
    public void initPurchaseType(SupplierContext context) {

        // BIZTYPE3 is the fallback, so a business type number that object2String treats as empty
        // lands in the framework branch.
        String bizPattern = PdsCommonUtils.object2String(context.getBaseInfoObj().getString("biztype.number"),
                                                         SrcBizTypeEnums.BIZTYPE3.getValue());
        if ((SrcBizTypeEnums.BIZTYPE1.getValue()).equals(bizPattern) // 单次
            || (SrcBizTypeEnums.BIZTYPE2.getValue()).equals(bizPattern)) {
            context.getView().getModel().setValue("purchasetype", "1");
        }
        // 是框架
        else if ((SrcBizTypeEnums.BIZTYPE3.getValue()).equals(bizPattern)) {
            context.getView().getModel().setValue("purchasetype", ",1,2,");
        }
        // 是框架释放
        else if ((SrcBizTypeEnums.BIZTYPE4).getValue().equals(bizPattern)
                 || (SrcBizTypeEnums.BIZTYPE5).getValue().equals(bizPattern)) {
            context.getView().getModel().setValue("purchasetype", "2");
        }
    }

    /**
     * 根据项目管理部门设置供应商类型
     * 
     * @param context
     *            上下文
      
    */
    public void initSupplierType(SupplierContext context) {
        // QUALIFIED is always offered. TEMPORARY is offered for any department other than "A1".
        // For "A1", TEMPORARY is offered only when the budget is below the extension's limit or
        // the project is a sell-off, and SPECIAL only for special-supply projects. For example,
        // department A1 with amount 50000 and limit 100000 gets TEMPORARY but not SPECIAL unless
        // isspecial is true.
        Boolean isspecial = context.getProjectObj().getBoolean("isspecial");
        BigDecimal amount = context.getBaseInfoObj().getBigDecimal("amount");
        String purNum = context.getProjectObj().getString("purdept.number");
        String sourcetypeNum = context.getProjectObj().getString("sourcetype.number");
        Map<String, String> comboMap = new HashMap<>(16);

        // 临时供应商的金额上限
        BigDecimal limitAmount = new BigDecimal("0");
        // The zero assigned above is always replaced by the extension's value before any
        // comparison.
        limitAmount = context.getExtData().getLimitAmount(context);
        comboMap.put(SupplierTypeEnum.QUALIFIED.getValue(), SupplierTypeEnum.QUALIFIED.getName());

        if (!"A1".equals(purNum)) {
            comboMap.put(SupplierTypeEnum.TEMPORARY.getValue(), SupplierTypeEnum.TEMPORARY.getName());
        } else {
            if (amount.compareTo(limitAmount) < 0 || SourceTypeEnums.SELL_OFF.getValue().equals(sourcetypeNum)) {
                comboMap.put(SupplierTypeEnum.TEMPORARY.getValue(), SupplierTypeEnum.TEMPORARY.getName());
            }
            // This unboxes isspecial and is reached only on the A1 path, so SPECIAL never appears
            // for other departments.
            if (isspecial) {
                comboMap.put(SupplierTypeEnum.SPECIAL.getValue(), SupplierTypeEnum.SPECIAL.getName());
            }
        }

        // The combo items are replaced with exactly the entries collected above. QUALIFIED, set as
        // the value next, is in every item list this method can build.
        ComboEdit suppliertype = (ComboEdit) context.getView().getControl("suppliertype");
        suppliertype.setComboItems(ComboEditUtils.getComboList(comboMap));
        context.getView().getModel().setValue("suppliertype",
                                              SupplierTypeEnum.QUALIFIED.getValue());
    }

    /**
     * 初始化其他信息，寻源方式、业务模式、寻源类型、采购预算、原币采购预算、是否特供部件、所属底盘、专家数量
     * 
     * @param context
     *            上下文
      
    */
    public void initOtherInfo(SupplierContext context) {
        // 寻源方式
        String managetype = context.getProjectObj().getString("managetype");
        // This value comes from the stored project, not from the "managetype" request parameter
        // that initProject switched on.
        context.getView().getModel().setValue("managetype", managetype);

        DynamicObject bizPattern = context.getBaseInfoObj().getDynamicObject("biztype");
        context.getView().getModel().setValue("biztype", SrmCommonUtil.getPkValue(bizPattern));

        // 寻源类型
        context.getView().getModel().setValue("sourcetype",
                                              SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("sourcetype")));

        // 采购预算
        context.getView().getModel().setValue("amount",
                                              context.getBaseInfoObj().getBigDecimal("amount"));

        // 原币采购预算
        context.getView().getModel().setValue("sourceamount",
                                              context.getBaseInfoObj().getBigDecimal("sourceamount"));

        // 是否特供部件
        context.getView().getModel().setValue("isspecial",
                                              context.getProjectObj().getBoolean("isspecial"));

        // 所属底盘
        context.getView().getModel().setValue("chassistype",
                                              SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("chassistype")));

        // 专家数量
        int expertcount = PdsCommonUtils.object2Integer(PdsCommonUtils.getCustomParamValue(context.getView(),
                                                                                           "expertcount"));
        // Only a positive custom expertcount is written; zero or below leaves the form's
        // expertcount as it was.
        if (expertcount > 0) {
            context.getView().getModel().setValue("expertcount", expertcount);
        }

    }

    /**
     * 按抽标方案的邀请方式设置需求清单或包分录
     * 
     * @param context
     *            上下文
      */
    public void initPurlist(SupplierContext context) {
        // 没有抽标方案或邀请方式为1时,不初始化
        if (null == context.getPickSchemeObj() || "1".equals(context.getPickSchemeObj().getString("invitetype"))) {
            return;
        }

        String inviteType = context.getPickSchemeObj().getString("invitetype");
        // Invite type "2" orders rows by package name; other types order them by purlist sequence,
        // and entry rows follow that order.
        String orderBy = "2".equals(inviteType) ? "package.packagename" : "purlistseq";
        // 查询清单
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7",
                                                                "package.id,purlist.id,package.packagename,purlist.materialnane,category.id",
                                                                context.getPurlistQFilter().toArray(),
                                                                orderBy);
        // With no matching rows the method returns before the delete below, so the existing
        // entryentity2 rows stay.
        if (rows.size() == 0) {
            return;
        }

        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        // 清除分录
        model.beginInit();
        model.deleteEntryData("entryentity2");

        TableValueSetter ts = new TableValueSetter();
        // 明细
        if ("3".equals(inviteType)) {
            // Detail mode writes one entry row per query row, carrying both its purchase list and
            // its package.
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                ts.set("purlistid", row.getLong("purlist.id"), i);
                ts.set("packageid", row.getLong("package.id"), i);
            }
        }
        // 包
        else {
            // 关联包号
            Set<Long> packageIds = new HashSet<>(rows.size());
            // r counts written rows separately from i. For example, rows for packages A, A, B give
            // entry rows A at 0 and B at 1.
            int r = 0;
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                long packageId = row.getLong("package.id");
                // Each package id is written once, from its first row in query order, at the next
                // free setter row.
                if (packageIds.add(packageId)) {
                    ts.set("packageid", packageId, r++);
                }
            }
        }
        // One entry row is created for each setter row filled above.
        model.batchCreateNewEntryRow("entryentity2", ts);
        model.endInit();
        context.getView().updateView("entryentity2");
    }

}
