/*
 * Handles project fees: it reads a project's fee settings into a map, keeps one surplus account in
 * src_surplus per supplier and currency, and copies payment status onto the project's tender
 * supplier rows. transferSurplus is the main path: it finds or creates the payment's account,
 * records the balance before, adds the payment amount through updateSurplus, records the balance
 * after, saves the payment, adds the amount to sumtransfer through updateSurplusTotal, and can
 * then refresh the tender rows through updateTenderPayInfo. FeeManageContext carries the project,
 * the current payment and the surplus id between these calls. updateTenderPayInfoBatch swaps the
 * context's payment for each of the project's payments and puts the original back at the end.
 */
package kd.scm.pds.common.feemanage;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.constant.PdsExtParamConstant;
import kd.scm.pds.common.constant.SrcCommonConstant;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 费用管理工具类：费用配置、保证金结余账户、投标人缴费信息
 * <p>
 * A surplus account (src_surplus) is kept per supplier and currency. Its surplusamount is the
 * balance; sumreceipt, sumtransfer, sumadjust... are running totals of the payment amounts that
 * went through it.
 */
public class FeeManageUtils {

    /** 保证金结余账户 */
    private static final String SURPLUS_ENTITY = "src_surplus";

    /**
     * Used only by updateTenderPayInfoBatch, to load every payment of a project.
     */
    private static final String PAYMENT_ENTITY = "src_payment";

    /** 投标供应商 */
    private static final String TENDER_SUPPLIER_ENTITY = "src_bidopensupplier";

    /**
     * Loaded only when the context holds a project id but no project object.
     */
    private static final String PROJECT_ENTITY = "src_project";

    /**
     * 获取项目的费用配置
     * <p>
     * Read from the project: feeway (basedata, its number is C020701/2/3), feeitem, feeamount
     * (deposit), docamount (document fee), currency, org and, for fees by package, the entry
     * entrypackage (fs_package, packfeeamount, packdocamount). Empty when the project or its fee
     * way is missing.
     */
    public static Map<String, Object> getFeeManageConfig(FeeManageContext context) {
        // This map is returned empty when the project or its fee way is missing, so callers must
        // expect every key to be absent.
        Map<String, Object> cfgMap = new HashMap<>(16);
        DynamicObject projectObj = getProjectObj(context);
        if (null == projectObj) {
            return cfgMap;
        }
        DynamicObject feewayObj = projectObj.getDynamicObject(SrcCommonConstant.FEEWAY);
        if (null == feewayObj) {
            return cfgMap;
        }
        // The id is taken from the loaded project, so the flow parameter lookup below also works
        // when the context holds only the project object.
        long projectId = PdsCommonUtils.object2Long(projectObj.getPkValue());
        cfgMap.put(SrcCommonConstant.FEEWAY, feewayObj.getString("number"));
        cfgMap.put(SrcCommonConstant.FEEWAYID, feewayObj.getPkValue());
        long feeItemId = getId(projectObj.get(SrcCommonConstant.FEEITEM));
        // The fee item id is stored as text, and as null when the id is 0; an id of 100 gives
        // "100".
        cfgMap.put(SrcCommonConstant.FEEITEM, feeItemId == 0 ? null : String.valueOf(feeItemId));
        BigDecimal feeAmount = PdsCommonUtils.object2BigDecimal(projectObj.get(SrcCommonConstant.FEEAMOUNT));
        cfgMap.put(SrcCommonConstant.AMOUNT, feeAmount);
        // The deposit is put under both AMOUNT and FEEAMOUNT, so readers of either key get the
        // same value.
        cfgMap.put(SrcCommonConstant.FEEAMOUNT, feeAmount);
        cfgMap.put(SrcCommonConstant.DOCAMOUNT,
                PdsCommonUtils.object2BigDecimal(projectObj.get(SrcCommonConstant.DOCAMOUNT)));
        // Currency and org are stored as plain ids through getId, whether the project holds them
        // as objects or as ids.
        cfgMap.put("currency", getId(projectObj.get("currency")));
        cfgMap.put("org", getId(projectObj.get("org")));
        // 按包件的保证金与文档费：<packageId> 与 <packageId>_doc
        DynamicObjectCollection packageRows = projectObj.getDynamicObjectCollection(SrcCommonConstant.ENTRYPACKAGE);
        if (null != packageRows) {
            for (DynamicObject packageRow : packageRows) {
                long packageId = getId(packageRow.get(SrcCommonConstant.FS_PACKAGE));
                // Package rows with no package are skipped, because they would give the key "0".
                if (packageId == 0) {
                    continue;
                }
                // Each package adds two keys: package 300 gives "300" for its deposit and
                // "300_doc" for its document fee.
                cfgMap.put(String.valueOf(packageId),
                        PdsCommonUtils.object2BigDecimal(packageRow.get(SrcCommonConstant.PACKFEEAMOUNT)));
                cfgMap.put(packageId + "_doc",
                        PdsCommonUtils.object2BigDecimal(packageRow.get(SrcCommonConstant.PACKDOCAMOUNT)));
            }
        }
        long sourceFlowId = getId(projectObj.get("srctype"));
        // The auto-exempt flag is the pds_flowconfig extension parameter of the project's source
        // flow, looked up for this project, with false as its default.
        cfgMap.put(PdsExtParamConstant.ISAUTOEXEMPTPAYMENT,
                ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                        sourceFlowId, PdsExtParamConstant.ISAUTOEXEMPTPAYMENT, false, projectId)));
        return cfgMap;
    }

    /**
     * 获取（不存在时创建）缴纳单供应商与币别的结余账户
     */
    public static long createSurplusEntry(DynamicObject paymentObj) {
        // The account key comes from the payment's supplier and currency; the supplier type and
        // org are only written when a new account is created.
        return getOrCreateSurplus(paymentObj.get("suppliertype"), getId(paymentObj.get("supplier")),
                getId(paymentObj.get("currency")), getId(paymentObj.get("org")));
    }

    /**
     * 期初余额调整：获取（不存在时创建）dataMap 中供应商与币别的结余账户
     */
    public static long createSurplusEntryInit(FeeManageContext context) {
        Map<String, Object> dataMap = context.getDataMap();
        // Without a project object the org stays 0, and getOrCreateSurplus then leaves the new
        // account's org unset.
        long orgId = 0L;
        if (null != context.getProjectObj()) {
            orgId = getId(context.getProjectObj().get("org"));
        }
        return getOrCreateSurplus(dataMap.get("suppliertype"), getId(dataMap.get("supplier")),
                getId(dataMap.get("currency")), orgId);
    }

    /**
     * 结余账户余额；账户不存在时为0
     */
    public static BigDecimal getSurplusAmount(long surplusId) {
        // Only the balance field is queried. A missing account reads as zero, so callers cannot
        // tell it apart from an empty account.
        DynamicObject row = QueryServiceHelper.queryOne(SURPLUS_ENTITY, SrcCommonConstant.SURPLUSAMOUNT,
                new QFilter("id", "=", surplusId).toArray());
        if (null == row) {
            return BigDecimal.ZERO;
        }
        return PdsCommonUtils.object2BigDecimal(row.get(SrcCommonConstant.SURPLUSAMOUNT));
    }

    /**
     * 更新结余账户余额
     *
     * @param surplusMap account id (as text) -> amount added to the balance (negative to use)
     */
    public static void updateSurplus(Map<String, BigDecimal> surplusMap) {
        if (null == surplusMap || surplusMap.isEmpty()) {
            return;
        }
        // Deltas are summed per numeric id, and entries with id 0 or a null amount are dropped.
        // For example, "7"->100 and "9"->-30 give two separate deltas.
        Map<Long, BigDecimal> deltaMap = new HashMap<>(surplusMap.size());
        for (Map.Entry<String, BigDecimal> entry : surplusMap.entrySet()) {
            long surplusId = PdsCommonUtils.object2Long(entry.getKey());
            if (surplusId == 0 || null == entry.getValue()) {
                continue;
            }
            BigDecimal delta = deltaMap.get(surplusId);
            deltaMap.put(surplusId, null == delta ? entry.getValue() : delta.add(entry.getValue()));
        }
        if (deltaMap.isEmpty()) {
            return;
        }
        // All accounts are loaded in one query with only the balance field. Ids with no row are
        // passed over without error.
        DynamicObject[] surplusObjs = BusinessDataServiceHelper.load(SURPLUS_ENTITY, SrcCommonConstant.SURPLUSAMOUNT,
                new QFilter("id", "in", deltaMap.keySet()).toArray());
        if (null == surplusObjs || surplusObjs.length == 0) {
            return;
        }
        for (DynamicObject surplusObj : surplusObjs) {
            // The primary key is converted to long so that it matches the keys of deltaMap.
            BigDecimal delta = deltaMap.get(PdsCommonUtils.object2Long(surplusObj.getPkValue()));
            if (null == delta) {
                continue;
            }
            BigDecimal balance = PdsCommonUtils.object2BigDecimal(surplusObj.get(SrcCommonConstant.SURPLUSAMOUNT));
            // The delta is added to the stored balance: a balance of 1000 with a delta of -300
            // becomes 700.
            surplusObj.set(SrcCommonConstant.SURPLUSAMOUNT, balance.add(delta));
        }
        SaveServiceHelper.save(surplusObjs);
    }

    /**
     * 把缴纳单的金额字段累加到结余账户的汇总字段（如 payamount -> sumreceipt）
     */
    public static void updateSurplusTotal(FeeManageContext context, String srcField, String totalField) {
        DynamicObject paymentObj = context.getPaymentObj();
        if (null == paymentObj) {
            return;
        }
        // The account linked on the payment is used first. The context's surplusId, which
        // transferSurplus sets, is the fallback.
        long surplusId = getId(paymentObj.get(SrcCommonConstant.SURPLUSID));
        if (surplusId == 0) {
            surplusId = context.getSurplusId();
        }
        if (surplusId == 0) {
            return;
        }
        // Only the total field is loaded, so the save touches just that running total.
        DynamicObject[] surplusObjs = BusinessDataServiceHelper.load(SURPLUS_ENTITY, totalField,
                new QFilter("id", "=", surplusId).toArray());
        if (null == surplusObjs || surplusObjs.length == 0) {
            return;
        }
        BigDecimal amount = PdsCommonUtils.object2BigDecimal(paymentObj.get(srcField));
        DynamicObject surplusObj = surplusObjs[0];
        // The payment amount is added to the stored total: a sumtransfer of 500 plus a payment of
        // 200 becomes 700.
        surplusObj.set(totalField, PdsCommonUtils.object2BigDecimal(surplusObj.get(totalField)).add(amount));
        SaveServiceHelper.save(surplusObjs);
    }

    /**
     * 将缴纳单的金额转入结余账户，并保存缴纳单
     *
     * @param amountField the payment field holding the amount to transfer
     * @param isUpdateTenderPayInfo whether the tender suppliers' pay info is refreshed afterwards
     */
    public static void transferSurplus(FeeManageContext context, String amountField, Boolean isUpdateTenderPayInfo) {
        DynamicObject paymentObj = context.getPaymentObj();
        if (null == paymentObj) {
            return;
        }
        long surplusId = getId(paymentObj.get(SrcCommonConstant.SURPLUSID));
        // A payment with no account gets one here, and its id is written back so that later calls
        // reuse that account.
        if (surplusId == 0) {
            surplusId = createSurplusEntry(paymentObj);
            paymentObj.set(SrcCommonConstant.SURPLUSID, surplusId);
        }
        // The id is also kept on the context, where updateSurplusTotal and other later callers can
        // read it.
        context.setSurplusId(surplusId);
        // The balance before the transfer must be read before updateSurplus changes it.
        paymentObj.set(SrcCommonConstant.PRESURPLUSAMOUNT, getSurplusAmount(surplusId));
        Map<String, BigDecimal> surplusMap = new HashMap<>(1);
        // A positive amount raises the balance and a negative one lowers it.
        surplusMap.put(String.valueOf(surplusId), PdsCommonUtils.object2BigDecimal(paymentObj.get(amountField)));
        updateSurplus(surplusMap);
        // The balance is read again from the database after updateSurplus has saved it.
        paymentObj.set(SrcCommonConstant.SURPLUSAMOUNT, getSurplusAmount(surplusId));
        paymentObj.set(SrcCommonConstant.TRANSFERDATE, TimeServiceHelper.now());
        paymentObj.set(SrcCommonConstant.TRANSFERUSER, RequestContext.get().getCurrUserId());
        SaveServiceHelper.save(new DynamicObject[] {paymentObj});
        // The same amount is also added to the account's sumtransfer total.
        updateSurplusTotal(context, amountField, SrcCommonConstant.SUMTRANSFER);
        // A null flag counts as false.
        if (Boolean.TRUE.equals(isUpdateTenderPayInfo)) {
            updateTenderPayInfo(context);
        }
    }

    /**
     * 把缴纳单的缴费状态写到投标供应商（项目、供应商，按包件时还有包件）
     * <p>
     * A document-fee payment sets ispaydocfee (paid when confirmed or exempt); any other payment
     * copies its paystatus.
     */
    public static void updateTenderPayInfo(FeeManageContext context) {
        DynamicObject paymentObj = context.getPaymentObj();
        if (null == paymentObj) {
            return;
        }
        long projectId = getId(paymentObj.get("project"));
        // The context's project is used when the payment has no project.
        if (projectId == 0) {
            projectId = getProjectId(context);
        }
        long supplierId = getId(paymentObj.get("supplier"));
        if (projectId == 0 || supplierId == 0) {
            return;
        }
        QFilter qfilter = new QFilter("billid", "=", projectId);
        qfilter.and("supplier", "=", supplierId);
        long packageId = getId(paymentObj.get("package"));
        // Rows are narrowed to one package only when the payment has one. Otherwise every row of
        // that supplier in the project is updated.
        if (packageId > 0) {
            qfilter.and("package", "=", packageId);
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(TENDER_SUPPLIER_ENTITY,
                SrcCommonConstant.PAYSTATUS + ',' + SrcCommonConstant.ISPAYDOCFEE, qfilter.toArray());
        if (null == rows || rows.length == 0) {
            return;
        }
        // A document-fee payment is recognised by comparing its packfeeitem id, as text, with
        // FEEITEM_DOC.
        boolean isDocFee = SrcCommonConstant.FEEITEM_DOC.equals(String.valueOf(getId(paymentObj.get(SrcCommonConstant.PACKFEEITEM))));
        String payStatus = paymentObj.getString(SrcCommonConstant.PAYSTATUS);
        for (DynamicObject row : rows) {
            if (isDocFee) {
                // ispaydocfee becomes true only when paystatus is confirmed or exempt; for
                // example, an unpaid status gives false.
                row.set(SrcCommonConstant.ISPAYDOCFEE, PayStatusEnums.CONFIRMED.getValue().equals(payStatus)
                        || PayStatusEnums.EXEMPT.getValue().equals(payStatus));
            } else {
                // Other fee payments copy paystatus unchanged, blank included.
                row.set(SrcCommonConstant.PAYSTATUS, payStatus);
            }
        }
        SaveServiceHelper.save(rows);
    }

    /**
     * 按项目的全部缴纳单更新投标供应商缴费信息
     */
    public static void updateTenderPayInfoBatch(FeeManageContext context) {
        long projectId = getProjectId(context);
        if (projectId == 0) {
            return;
        }
        // Only the fields that updateTenderPayInfo reads are loaded. When several payments match
        // the same tender row, the last one processed decides its status.
        DynamicObject[] paymentObjs = BusinessDataServiceHelper.load(PAYMENT_ENTITY,
                "project,supplier,package,packfeeitem,paystatus", new QFilter("project", "=", projectId).toArray());
        if (null == paymentObjs || paymentObjs.length == 0) {
            return;
        }
        DynamicObject currPaymentObj = context.getPaymentObj();
        for (DynamicObject paymentObj : paymentObjs) {
            context.setPaymentObj(paymentObj);
            updateTenderPayInfo(context);
        }
        // The caller's payment is restored so the context looks unchanged after the loop.
        context.setPaymentObj(currPaymentObj);
    }

    /**
     * 清除项目投标供应商的缴费信息
     */
    public static void clearTenderPayInfo(FeeManageContext context) {
        long projectId = getProjectId(context);
        if (projectId == 0) {
            return;
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(TENDER_SUPPLIER_ENTITY,
                SrcCommonConstant.PAYSTATUS + ',' + SrcCommonConstant.ISPAYDOCFEE,
                new QFilter("billid", "=", projectId).toArray());
        if (null == rows || rows.length == 0) {
            return;
        }
        for (DynamicObject row : rows) {
            // Every tender row of the project is reset: paystatus is blanked and ispaydocfee is
            // set to false.
            row.set(SrcCommonConstant.PAYSTATUS, "");
            row.set(SrcCommonConstant.ISPAYDOCFEE, Boolean.FALSE);
        }
        SaveServiceHelper.save(rows);
    }

    private static long getOrCreateSurplus(Object supplierType, long supplierId, long currencyId, long orgId) {
        // Accounts are matched on supplier and currency only, so org and supplier type never lead
        // to a second account.
        QFilter qfilter = new QFilter("supplier", "=", supplierId);
        qfilter.and("currency", "=", currencyId);
        DynamicObject row = QueryServiceHelper.queryOne(SURPLUS_ENTITY, "id", qfilter.toArray());
        if (null != row) {
            return row.getLong("id");
        }
        DynamicObject surplusObj = BusinessDataServiceHelper.newDynamicObject(SURPLUS_ENTITY);
        // The primary key is assigned before the save, and that same key is returned.
        PdsCommonUtils.setPrimaryKey(surplusObj);
        surplusObj.set("suppliertype", supplierType);
        surplusObj.set("supplier", supplierId);
        surplusObj.set("currency", currencyId);
        if (orgId > 0) {
            surplusObj.set("org", orgId);
        }
        // A new account starts with a zero balance.
        surplusObj.set(SrcCommonConstant.SURPLUSAMOUNT, BigDecimal.ZERO);
        SaveServiceHelper.save(new DynamicObject[] {surplusObj});
        return PdsCommonUtils.object2Long(surplusObj.getPkValue());
    }

    private static DynamicObject getProjectObj(FeeManageContext context) {
        if (null != context.getProjectObj()) {
            return context.getProjectObj();
        }
        if (context.getProjectId() == 0) {
            return null;
        }
        // The loaded project is not stored back on the context, so every call without a project
        // object loads it again.
        return BusinessDataServiceHelper.loadSingle(context.getProjectId(), PROJECT_ENTITY);
    }

    private static long getProjectId(FeeManageContext context) {
        if (context.getProjectId() != 0) {
            return context.getProjectId();
        }
        // The context id takes precedence over the project object's key. With neither present, 0
        // is returned, and callers treat 0 as no project.
        return null == context.getProjectObj() ? 0L : PdsCommonUtils.object2Long(context.getProjectObj().getPkValue());
    }

    /**
     * The id of a reference value, whether it is held as an object or as a plain id.
     */
    private static long getId(Object value) {
        // Reference fields may hold a DynamicObject or a bare id, and both are read as a long.
        if (value instanceof DynamicObject) {
            return PdsCommonUtils.object2Long(((DynamicObject) value).getPkValue());
        }
        return PdsCommonUtils.object2Long(value);
    }
}
