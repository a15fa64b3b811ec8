/*
 * Handles payment status work for a project's fee records. verifyPayStatus and updatePayStatus
 * pick a strategy by operation key and hand the context to it, looking first for an extension
 * plugin named PaymentStatus_<opkey> and then for a class of that name in the statusStrategy
 * package. updateResult copies bid results from the opened purchase list onto the payment records,
 * and giveBackSurplus marks records that used surplus as transferred and moves their amounts back
 * through FeeManageUtils.
 */
package kd.scm.pds.common.feemanage;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.feemanage.statusStrategy.IPaymentStatusStrategy;

import org.apache.commons.lang3.StringUtils;

/**
 * 获得缴费状态操作类<br>
 * 
 *
 */
public class PaymentStatusHelper implements IPaymentStatusHelper {

    private static final long serialVersionUID = 1L;
    /**实现类名前缀*/
    private static final String CLASSNAME_PREFIX = "PaymentStatus_";
    /**实现类全名前缀*/
    private static final String FULLCLASSNAME_PREFIX = "kd.scm.pds.common.feemanage.statusStrategy.";

    /**
     * 校验状态
     */
    @Override
    public void verifyPayStatus(FeeManageContext context) {
        IPaymentStatusStrategy statusStrategy = getInstance(context);
        // Without a strategy (no opkey, or the class could not be loaded) the call does nothing.
        if (statusStrategy == null) {
            return;
        }
        statusStrategy.verifyPayStatus(context);
    }

    /**
     * 更新状态
     */
    @Override
    public void updatePayStatus(FeeManageContext context) {
        IPaymentStatusStrategy statusStrategy = getInstance(context);
        if (statusStrategy == null) {
            return;
        }
        statusStrategy.updatePayStatus(context);
    }

    /***
     * 更新缴纳单中标结果字段
     */
    @Override
    public void updateResult(FeeManageContext context) {
        String supplier = "supplier.id";
        String packages="package.id";
        String result = "result";
        long projectId = context.getProjectId();
        // 获取项目下的缴纳单
        QFilter qFilters = new QFilter("project.id", "=", projectId);
        DynamicObject[] paymentObjs = BusinessDataServiceHelper.load("src_payment", "suppliertype,supplier,project,package,feeway,result",
                qFilters.toArray());
        if(null == paymentObjs || paymentObjs.length==0) {
            return;
        }
        // The fee way is read from the first record only, so all of the project's records are
        // treated as sharing it; only supplier mode (C020702) and per-package mode (C020703) get
        // results.
        String feeway=paymentObjs[0].getString("feeway.number");
        if(!"C020702".equals(feeway)&&!"C020703".equals(feeway)) {
            return;
        }
        // The opened-status condition is added to the project filter, and that combined filter is
        // used on the purchase list.
        qFilters = qFilters.and(new QFilter("entrystatus", "=", ProjectStatusEnums.OPENED.getValue()));
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "suppliertype,supplier.id,package.id,result", qFilters.toArray());
        if(null == rows ||rows.size()==0) {
            return;
        }
        // Results are taken in a fixed priority: a matching row with "1" wins, then "2", then "5",
        // and records with none of these get "3". A supplier with rows "2" and "1" gets "1"; rows
        // match on supplier id, and in per-package mode on package id as well.
        for (DynamicObject paymentObj : paymentObjs) {
            if ("C020702".equals(feeway)) {
                // 根据供应商维度更新缴纳单
                if(rows.stream().anyMatch(e -> {
                    return e.getLong(supplier) == paymentObj.getLong(supplier) && e.getString(result).equals("1");
                })) {
                    paymentObj.set(result, "1");
                }
                else if (rows.stream().anyMatch(e -> {
                    return e.getLong(supplier) == paymentObj.getLong(supplier) && e.getString(result).equals("2");
                })) {
                    paymentObj.set(result, "2");
                }
                else if (rows.stream().anyMatch(e -> {
                    return e.getLong(supplier) == paymentObj.getLong(supplier) && e.getString(result).equals("5");
                })) {
                    paymentObj.set(result, "5");
                }
                else {
                    paymentObj.set(result, "3");
                }
            } else {
                  //评标包件
                if (rows.stream().anyMatch(e -> {
                    return e.getLong(supplier) == paymentObj.getLong(supplier) && e.getLong(packages) == paymentObj.getLong(packages)
                            && e.getString(result).equals("1");
                })) {
                    paymentObj.set(result, "1");
                }
                else if (rows.stream().anyMatch(e -> {
                    return e.getLong(supplier) == paymentObj.getLong(supplier) && e.getLong(packages) == paymentObj.getLong(packages)
                            && e.getString(result).equals("2");
                })) {
                    paymentObj.set(result, "2");
                }
                else if (rows.stream().anyMatch(e -> {
                    return e.getLong(supplier) == paymentObj.getLong(supplier) && e.getLong(packages) == paymentObj.getLong(packages)
                            && e.getString(result).equals("5");
                })) {
                    paymentObj.set(result, "5");
                }
                else {
                    paymentObj.set(result, "3");
                }
            }
        }
        // Every loaded record is saved, including those whose result did not change.
        SaveServiceHelper.save(paymentObjs);
    }

    @Override
    public void giveBackSurplus(FeeManageContext context) {
        // Only records in one of the four listed statuses that used a positive surplus are loaded;
        // records already marked as transferred are left out by the status filter.
        QFilter qFilters = new QFilter("project.id", "=", context.getProjectId());
        Set<String> statusSet = new HashSet<String>(3);
        statusSet.add(PayStatusEnums.NOPAY.getValue());
        statusSet.add(PayStatusEnums.NOCONFIRM.getValue());
        statusSet.add(PayStatusEnums.EXEMPT.getValue());
        statusSet.add(PayStatusEnums.CONFIRMED.getValue());
        qFilters = qFilters.and("paystatus", "in", statusSet);
        qFilters = qFilters.and(new QFilter("usesurplus", ">", BigDecimal.ZERO));
        String selectFields=DynamicObjectUtil.getSelectfields("src_payment", Boolean.FALSE);
        DynamicObject[] paymentObjs = BusinessDataServiceHelper.load("src_payment", selectFields, qFilters.toArray());
        if(null ==paymentObjs ||paymentObjs.length==0) {
            return ;
        }
        for(DynamicObject paymentObj:paymentObjs) {
            // Confirmed records also give back the paid amount, so payamount 500 plus usesurplus
            // 200 transfers 700; all other records transfer only the surplus they used.
            if(PayStatusEnums.CONFIRMED.getValue().equals(paymentObj.get("paystatus"))) {
                paymentObj.set("transferamount",paymentObj.getBigDecimal("payamount").add(paymentObj.getBigDecimal("usesurplus")));
            }else {
                paymentObj.set("transferamount", paymentObj.getBigDecimal("usesurplus"));
            }
            paymentObj.set("paystatus", PayStatusEnums.TRANSFERED.getValue());
            // The context holds one record at a time, so transferSurplus must run inside the loop
            // before the next record replaces it; this method does not call save itself.
            context.setPaymentObj(paymentObj);
            FeeManageUtils.transferSurplus(context, "transferamount", Boolean.FALSE);
        }
    }

    private IPaymentStatusStrategy getInstance(FeeManageContext context) {
        IPaymentStatusStrategy statusStrategy = null;
        String opkey = context.getOpkey();
        if (StringUtils.isBlank(opkey)) {
            // The operation key comes from the context first and then from its data map; if both
            // are blank there is no strategy.
            opkey = (String) context.getDataMap().get("opkey");
            if (StringUtils.isBlank(opkey)) {
                return statusStrategy;
            }
        }
        String className = CLASSNAME_PREFIX + opkey;
        // 优先去扩展点获取实现类
        statusStrategy = (IPaymentStatusStrategy) ExtPluginFactory.getInstance().getExtPluginInstance(className);
        if (statusStrategy != null) {
            return statusStrategy;
        }
        String fullClassName = FULLCLASSNAME_PREFIX + className;
        try {
            // Reflection loads the built-in class; on any failure a tip naming the missing class
            // is shown on the context's view and null is returned.
            Class<?> classType = Class.forName(fullClassName);
            statusStrategy = (IPaymentStatusStrategy) classType.newInstance();
        } catch (Exception e) {
            context.getView().showTipNotification(String.format(
                    ResManager.loadKDString("未定义当前操作的实现类：%1$s", "PaymentStatusHelper_1", "scm-pds-common", new Object[] {}),
                    fullClassName));
        }
        return statusStrategy;
    }

}
