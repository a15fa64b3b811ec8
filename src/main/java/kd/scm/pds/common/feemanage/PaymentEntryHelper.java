/*
 * Builds, adjusts and removes fee payment records (src_payment) for a sourcing project.
 * createPaymentEntry reads the project's fee configuration and lists the open-bid suppliers that
 * are neither abandoned nor discarded. For each supplier, or supplier and package, that has no
 * record yet, it adds a document-fee record, a deposit record or both, and the deposit record
 * draws down the supplier's surplus account through setEntryValueSurplus. createPaymentEntryInit
 * writes one record that moves a surplus account to a requested balance, and deletePaymentEntry
 * gives back the surplus each record used before deleting all of the project's records. Surplus
 * balances are changed through FeeManageUtils while records are built, before the batch save.
 */
package kd.scm.pds.common.feemanage;

import java.math.BigDecimal;
import java.util.ArrayList;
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
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/***
 * 费用缴纳操作类
 *
 *
 */
public class PaymentEntryHelper implements IPaymentEntryHelper {

    /***
     * 生成缴纳单
     *
     */
    @Override
    public void createPaymentEntry(FeeManageContext context) {
        // A zero id means the caller set only the project object, so the id is taken from its
        // primary key; every query below filters on this id.
        if (context.getProjectId() == 0) {
            context.setProjectId(SrmCommonUtil.getPkValue(context.getProjectObj()));
        }
        // 获取标书费参数配置
        Map<String, Object> feeCfgMap = FeeManageUtils.getFeeManageConfig(context);
        // Without fee configuration no record is built and the tender pay info is not updated
        // either.
        if(null == feeCfgMap ||feeCfgMap.size()==0) {
            return;
        }
        //结余处理方式
        if(StringUtils.isBlank(context.getSurplustype())) {
            // Defaults the surplus handling type to "1" and copies it into the config map so each
            // built record carries it; document-fee records later override it with "3", and "1"
            // also triggers the batch tender pay update at the end.
            context.setSurplustype("1");
        }
        feeCfgMap.put("surplustype",context.getSurplustype());
        String feeway = (String)feeCfgMap.get("feeway");
        //未配置费用方式或费用方式为C020701时，不生成缴纳单
        if(null == feeway || "C020701".equals(feeway)) {
            return;
        }
        // String.valueOf turns a missing fee item into the text "null", which matches neither
        // known item and so falls through to the branch that builds both records.
        String feeitem=String.valueOf(feeCfgMap.get("feeitem"));
        QFilter paySupFilter = new QFilter("project", "=", context.getProjectId());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_payment",
                "suppliertype,supplier.id supplier,package.id package", paySupFilter.toArray());
        // Keys of the existing records are the supplier id alone, or "supplier|package" in the
        // per-package fee way (supplier 101 on package 7 gives "101|7"), so the loop below must
        // build keys in exactly the same format.
        Set<String> existSupSet = new HashSet<>(16);
        //按评标包件维度生成缴纳单
        if("C020703".equals(feeway)) {
            existSupSet = rows.stream().map(e -> e.getString("supplier") + '|' + e.getString("package"))
                    .collect(Collectors.toSet());
        }
        else {
            existSupSet = rows.stream().map(e -> e.getString("supplier")).collect(Collectors.toSet());
        }
        QFilter qFilters = new QFilter("billid", "=", context.getProjectId());
        qFilters.and("isabandon", "=", Boolean.FALSE);
        qFilters.and("isdiscard", "=", Boolean.FALSE);
        // Rows come sorted by supplier; in supplier mode a supplier that bid on several packages
        // produces the same key on each row, so only its first row builds records.
        DynamicObjectCollection supplierObjs = QueryServiceHelper.query("src_bidopensupplier", "billid, package.id package, suppliertype,supplier.id supplier,isfeeagent", qFilters.toArray(),
                "supplier");
        int index = 0;
        List<DynamicObject> paymentList = new ArrayList<DynamicObject>(16);
        for (DynamicObject supplierObj : supplierObjs) {
            StringBuilder key = new StringBuilder();
            key.append(supplierObj.getString("supplier"));
            if("C020703".equals(feeway)) {
                key.append("|");
                key.append(supplierObj.getString("package"));
            }
            // 供应商尚无缴纳单时才生成
            if (existSupSet.add(key.toString())) {
                if("775219867547625472".equals(feeitem)) {
                    //文档费
                    createDocAmountEntry(paymentList,supplierObj,feeCfgMap,index);
                    index++;
                }else if("775220031326809088".equals(feeitem)) {
                    //保证金
                    createFeeAmountEntry(paymentList,supplierObj,feeCfgMap,index);
                    index++;
                }else {
                    //文档费和保证金都生成
                    createDocAmountEntry(paymentList,supplierObj,feeCfgMap,index);
                    index++;
                    createFeeAmountEntry(paymentList,supplierObj,feeCfgMap,index);
                    index++;
                }
            }
        }
        // All new records are saved in one batch, after the surplus accounts have already been
        // debited while the records were built.
        if (null != paymentList && paymentList.size() > 0) {
            SaveServiceHelper.save(paymentList.toArray(new DynamicObject[paymentList.size()]));
        }
        // Only surplus type "1" refreshes the project's tender pay info in bulk afterwards.
        if (context.getSurplustype().equals("1")) {
            FeeManageUtils.updateTenderPayInfoBatch(context);
        }
    }

    /**
     * Builds a document-fee record with a preset primary key; this path does not touch any surplus
     * account.
     */
    private void createDocAmountEntry(List<DynamicObject> paymentList,DynamicObject supplierObj,Map<String, Object> feeCfgMap,int index) {
        // 新增
        DynamicObject paymentObj = BusinessDataServiceHelper.newDynamicObject("src_payment");
        PdsCommonUtils.setPrimaryKey(paymentObj);
        // 设置值
        setEntryValue(paymentObj, supplierObj,feeCfgMap,index, "775219867547625472");
        paymentList.add(paymentObj);
    }

    /**
     * Builds a deposit record; the surplus step runs after setEntryValue, so the record passed to
     * createSurplusEntry already holds its supplier, currency and fee fields, and the surplus step
     * may then replace the pay and entry status set there.
     */
    private void createFeeAmountEntry(List<DynamicObject> paymentList,DynamicObject supplierObj,Map<String, Object> feeCfgMap,int index) {
        // 新增
        DynamicObject paymentObj = BusinessDataServiceHelper.newDynamicObject("src_payment");
        PdsCommonUtils.setPrimaryKey(paymentObj);
        setEntryValue(paymentObj, supplierObj,feeCfgMap,index,"775220031326809088");
        setEntryValueSurplus(paymentObj,  supplierObj,feeCfgMap,index);
        paymentList.add(paymentObj);
    }

    /***
     * 期初余额调整，创建缴纳单。
     * 
     */
    @Override
    public void createPaymentEntryInit(FeeManageContext context) {
        // 新增
        DynamicObject paymentObj = BusinessDataServiceHelper.newDynamicObject("src_payment");
        ORM orm = ORM.create();
        orm.setPrimaryKey(paymentObj);
        paymentObj.set("suppliertype", context.getDataMap().get("suppliertype"));
        paymentObj.set("supplier", context.getDataMap().get("supplier"));
        paymentObj.set("currency", context.getDataMap().get("currency"));
        paymentObj.set("paystatus", PayStatusEnums.TRANSFERED.getValue());
        paymentObj.set("entrystatus", BillStatusEnum.AUDIT.getVal());
        // The surplus account id is stored on both the record and the context, so the calls that
        // follow can reach the same account.
        long surplusId = FeeManageUtils.createSurplusEntryInit(context);
        paymentObj.set("surplusid", surplusId);
        context.setSurplusId(surplusId);
        BigDecimal preSurplusAmont = FeeManageUtils.getSurplusAmount(surplusId);
        paymentObj.set("presurplusamount", preSurplusAmont);
        // 修改结余后，纳入结余
        BigDecimal surplusamount = (BigDecimal) context.getDataMap().get("surplusamount");
        // The transfer is the gap between the requested and the current balance: a target of 500
        // with 320 on the account gives 180, and a target below the balance gives a negative
        // transfer that lowers it.
        BigDecimal transferamount = surplusamount.subtract(preSurplusAmont);
        paymentObj.set("transferamount", transferamount);
        // 更新结余账户
        Map<String, BigDecimal> surplusMap = new HashMap<String, BigDecimal>(1);
        surplusMap.put(String.valueOf(surplusId), transferamount);
        FeeManageUtils.updateSurplus(surplusMap);
        // 更新结余金额
        BigDecimal surplusAmont = FeeManageUtils.getSurplusAmount(surplusId);

        paymentObj.set("surplusamount", surplusAmont);
        paymentObj.set("transferdate", TimeServiceHelper.now());
        paymentObj.set("transferuser", RequestContext.get().getCurrUserId());
        String remark = (String) context.getDataMap().get("remark");
        // Both null and empty remarks fall back to the localized default text.
        if (remark == null || "".equals(remark)) {
            remark = ResManager.loadKDString("期初余额调整", "PaymentEntryHelper_0", "scm-pds-common", new Object[] {});

        }
        paymentObj.set("remark", remark);
        SaveServiceHelper.save(new DynamicObject[] {paymentObj});
        context.setPaymentObj(paymentObj);
        // The totals are updated after the save, with transferamount passed as the source field
        // and sumadjust as the total to change.
        FeeManageUtils.updateSurplusTotal(context, "transferamount", "sumadjust");
    }

    /***
     * 删除项目的缴纳单
     */
    @Override
    public void deletePaymentEntry(FeeManageContext context) {
        // Same id fallback as in createPaymentEntry, so callers may pass only the project object.
        if (context.getProjectId() == 0) {
            context.setProjectId(SrmCommonUtil.getPkValue(context.getProjectObj()));
        }
        QFilter qfilters = new QFilter("project.id", "=", context.getProjectId());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_payment", "surplusid,usesurplus", qfilters.toArray());
        // A project with no records returns here, before the tender pay info is cleared.
        if (null == rows || rows.size() == 0) {
            return;
        }
        // 还原使用的结余账户
        Map<String, BigDecimal> surplusMap = new HashMap<String, BigDecimal>(8);
        for (DynamicObject row : rows) {
            BigDecimal usesurplus = row.getBigDecimal("usesurplus");
            // Only records that actually used surplus are given back; zero or negative usesurplus
            // is skipped.
            if(usesurplus.compareTo(BigDecimal.ZERO)<=0) {
                continue;
            }
            String surplusId = row.getString("surplusid");
            // Records with no linked account (a null or "0" id) have nothing to restore.
            if (null == surplusId || "0".equals(surplusId)) {
                continue;
            }
            // Amounts are summed per account, so two records using 100 and 50 of the same account
            // restore 150 in one update; a positive amount adds back to the balance, while
            // setEntryValueSurplus passes a negated amount to deduct.
            if (null == surplusMap.get(surplusId)) {
                surplusMap.put(surplusId, usesurplus);
            }
            else {
                surplusMap.put(surplusId, surplusMap.get(surplusId).add(usesurplus));
            }
        }
        // Surplus is restored and the tender pay info cleared before the records are deleted,
        // because both steps work from the records that the delete removes.
        FeeManageUtils.updateSurplus(surplusMap);
        FeeManageUtils.clearTenderPayInfo(context);
        DeleteServiceHelper.delete("src_payment", qfilters.toArray());
    }

    /**
     * Fills the fields shared by both fee items from the supplier row and the config. feeamount is
     * first set from the config "amount" and then overwritten with the per-item amount at the end,
     * and the document-fee item also sets amount to the full fee and surplus type "3", while for
     * deposits amount is left to setEntryValueSurplus.
     */
    public void setEntryValue(DynamicObject paymentObj,DynamicObject supplierObj,Map<String, Object> feeCfgMap,int index,String feeitem) {
        paymentObj.set("project", supplierObj.get("billid"));
        paymentObj.set("feeway", feeCfgMap.get("feewayid"));
        String feeway = (String)feeCfgMap.get("feeway");
        // The package is set only in per-package mode; otherwise it stays empty and the record
        // covers the supplier as a whole.
        if("C020703".equals(feeway)) {
            //按评标包件维度
            paymentObj.set("package", supplierObj.get("package"));
        }
        paymentObj.set("suppliertype", supplierObj.get("suppliertype"));
        paymentObj.set("supplier",  supplierObj.get("supplier"));
        paymentObj.set("bizpartner", 0L);
        paymentObj.set("feeamount",feeCfgMap.get("amount"));
        paymentObj.set("currency",feeCfgMap.get("currency"));
        paymentObj.set("paystatus", PayStatusEnums.NOPAY.getValue());
        paymentObj.set("entrystatus", BillStatusEnum.SAVE.getVal());
        paymentObj.set("result", "0");
        paymentObj.set("isfeeagent",  supplierObj.get("isfeeagent"));
        paymentObj.set("org", feeCfgMap.get("org"));
        paymentObj.set("surplustype", feeCfgMap.get("surplustype"));
        BigDecimal feeAmount=BigDecimal.ZERO;
        if("775219867547625472".equals(feeitem)) {
            feeAmount=getdocAmount(supplierObj, feeCfgMap);
            paymentObj.set("amount", feeAmount);
            paymentObj.set("packfeeitem", "775219867547625472");
            paymentObj.set("surplustype","3");
        }else {
            feeAmount=getfeeAmount(supplierObj, feeCfgMap);
            paymentObj.set("packfeeitem", "775220031326809088");
        }
        paymentObj.set("feeamount", feeAmount);

        // 设置供应商操作员
        SupplierUtil.setSupplierUser(paymentObj, supplierObj.getLong("billid"), supplierObj.getLong("supplier"));
        PdsCommonUtils.setBillNo("src_payment", paymentObj);
    }

    /**
     * Applies the supplier's surplus balance to the deposit: usesurplus is the smaller of fee and
     * balance, and amount is what remains to pay. With fee 1000 and balance 300, usesurplus is 300
     * and amount 700; with fee 200 and balance 300, usesurplus is 200 and amount 0.
     */
    public void setEntryValueSurplus(DynamicObject paymentObj,DynamicObject supplierObj,Map<String, Object> feeCfgMap,int index) {
        BigDecimal feeAmount=getfeeAmount(supplierObj, feeCfgMap);
        long surplusId = FeeManageUtils.createSurplusEntry(paymentObj);
        paymentObj.set("surplusid", surplusId);
        BigDecimal preSurplusAmont = FeeManageUtils.getSurplusAmount(surplusId);
        paymentObj.set("presurplusamount", preSurplusAmont);
        BigDecimal usesurplus=BigDecimal.ZERO;
        if(feeAmount.compareTo(preSurplusAmont)>=0) {
            usesurplus=preSurplusAmont;
        }
        else {
            usesurplus=feeAmount;
        }
        paymentObj.set("usesurplus", usesurplus);
        paymentObj.set("usedate",TimeServiceHelper.now());
        paymentObj.set("amount",feeAmount.subtract(usesurplus));
        // When surplus covers the whole fee, the record is either exempted and audited or left
        // awaiting confirmation as submitted, depending on isAutoExemptPayment in the config.
        if(usesurplus.compareTo(feeAmount)>=0) {
            Boolean isAutoExemptPayment=PdsCommonUtils.object2Boolean(feeCfgMap.get("isAutoExemptPayment"));
            if(isAutoExemptPayment) {
                paymentObj.set("paystatus", PayStatusEnums.EXEMPT.getValue());
                paymentObj.set("entrystatus", BillStatusEnum.AUDIT.getVal());
            }else {
                paymentObj.set("paystatus", PayStatusEnums.NOCONFIRM.getValue());
                paymentObj.set("entrystatus", BillStatusEnum.SUBMIT.getVal());
            }

        }
        //更新结余账户
        if(usesurplus.compareTo(BigDecimal.ZERO)>0) {
            Map<String, BigDecimal> surplusMap = new HashMap<String, BigDecimal>(1);
            surplusMap.put(String.valueOf(surplusId), usesurplus.negate());
            FeeManageUtils.updateSurplus(surplusMap);
            paymentObj.set("surplusamount",preSurplusAmont.subtract(usesurplus));
        }

    }

    /**
     * In per-package mode the deposit is looked up under the package id string, otherwise under
     * "feeamount"; a key that is absent from the map yields null.
     */
    private BigDecimal getfeeAmount(DynamicObject supplierObj, Map<String, Object> feeCfgMap) {
        BigDecimal feeAmount=BigDecimal.ZERO;
        if("C020703".equals(feeCfgMap.get("feeway"))) {
            //按评标包件维度，需要从参数配置中获取对应包件的保证金
            feeAmount=(BigDecimal)feeCfgMap.get(supplierObj.getString("package"));
        }
        else {
            feeAmount = (BigDecimal)feeCfgMap.get("feeamount");
        }
        return feeAmount;
    }

    /**
     * In per-package mode the document fee is stored under the package id with "_doc" appended,
     * for example "12345_doc"; otherwise it is read from "docamount".
     */
    private BigDecimal getdocAmount(DynamicObject supplierObj, Map<String, Object> feeCfgMap) {
        BigDecimal docAmount=BigDecimal.ZERO;
        if("C020703".equals(feeCfgMap.get("feeway"))) {
            //按评标包件维度，需要从参数配置中获取对应包件的文档费
            docAmount=(BigDecimal)feeCfgMap.get(supplierObj.getString("package")+"_doc");
        }
        else {
            docAmount = (BigDecimal)feeCfgMap.get("docamount");
        }
        return docAmount;
    }


    /**
     * 生成缴纳单后的操作
     */
    @Override
    public void afterCreatePaymentEntry(FeeManageContext context) {
    }

}
