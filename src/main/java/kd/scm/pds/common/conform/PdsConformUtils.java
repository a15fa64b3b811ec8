/*
 * Checks an awarded sourcing project against its budget, and runs a named extension plugin on a
 * project. The usual sequence is getBudgetControlMap to read the control settings, getBudgetAmount
 * to pick the project's estimated amount, getDecisionAmount to total the awarded amounts, then
 * budgetVerify, which tests each total with isVerifyOk and describes failures through
 * getCompareTypeName. The settings map is shared and changed along the way: getBudgetAmount writes
 * taxtype into it and getDecisionAmount reads it, so the budget must be fetched first.
 * conformQuery stands apart, packing a project into an ExtPluginContext for one plugin.
 */
package kd.scm.pds.common.conform;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class PdsConformUtils {
    /**
     * Uses the project as both project and bill and stores extPluginId as the bill id; the empty
     * map under fieldid is for the handler to fill, and the same context is returned so the caller
     * can read what process left in it.
     */
    public static ExtPluginContext conformQuery(DynamicObject projectObj, long extPluginId, String extPluginName) {
        ExtPluginContext context = new ExtPluginContext();
        Map<String, Object> fieldMap = new HashMap<>(8);
        context.getParamMap2().put("fieldid", fieldMap);
        context.setProjectObj(projectObj);
        context.setBillObj(projectObj);
        context.setProjectId(SrmCommonUtil.getPkValue(projectObj));
        context.setBillId(extPluginId);
        IExtPluginHandler hander = (IExtPluginHandler)ExtPluginFactory.getInstance().getExtPluginInstanceSingle(extPluginName);
        hander.process(context);
        return context;
    }

    /**
     * Reads four extension parameters of the given plugin into a map under budgetSource,
     * budgetDimension, compareType and budgetRatio, passing 1, 1, <= and 100 as defaults; the
     * other methods here read those keys back.
     */
    public static Map<String, String> getBudgetControlMap(String entityName, String pluginName) {
        Map<String, String> budgetControlMap = new HashMap<>(4);
        String budgetSource = (String)ExtParameterUtils.getExtParameterValueByPluginname(entityName, pluginName, "budgetControlSource", "1");
        budgetControlMap.put("budgetSource", budgetSource);
        String budgetDimension = (String)ExtParameterUtils.getExtParameterValueByPluginname(entityName, pluginName, "budgetControlDimension", "1");
        budgetControlMap.put("budgetDimension", budgetDimension);
        String compareType = (String)ExtParameterUtils.getExtParameterValueByPluginname(entityName, pluginName, "budgetControlType", "<=");
        budgetControlMap.put("compareType", compareType);
        String budgetRatio = (String)ExtParameterUtils.getExtParameterValueByPluginname(entityName, pluginName, "budgetControlRatio", "100");
        budgetControlMap.put("budgetRatio", budgetRatio);
        return budgetControlMap;
    }

    /**
     * Records the project's taxtype in the passed map as a side effect, then picks one of four
     * amounts: budgetSource 1 chooses the scene fields, any other value the source fields, and
     * taxtype 2 takes the untaxed field of the pair, for example sceneamount rather than
     * scenetaxamount.
     */
    public static BigDecimal getBudgetAmount(long projectId, Map<String, String> buggetControlMap) {
        String selectFields = "taxtype,sourceamount,amount,sceneamount,scenetaxamount";
        DynamicObject baseObj = QueryServiceHelper.queryOne("src_project_base", selectFields, new QFilter[]{new QFilter("id", "=", projectId)});
        buggetControlMap.put("taxtype", baseObj.getString("taxtype"));
        boolean isNoTax = "2".equals(buggetControlMap.get("taxtype"));
        BigDecimal budgetAmount = BigDecimal.ZERO;
        if ("1".equals(buggetControlMap.get("budgetSource"))) {
            budgetAmount = isNoTax ? baseObj.getBigDecimal("sceneamount") : baseObj.getBigDecimal("scenetaxamount");
        } else {
            budgetAmount = isNoTax ? baseObj.getBigDecimal("sourceamount") : baseObj.getBigDecimal("amount");
        }
        return budgetAmount;
    }

    /**
     * Returns one total per key: budgetDimension 1 gives a single entry for the whole decision,
     * any other value one entry per supplier. Relies on taxtype already being in the map; without
     * it isNoTax is false and taxed amounts are used.
     */
    public static Map<String, BigDecimal> getDecisionAmount(long projectId, Map<String, String> buggetControlMap) {
        Map<String, BigDecimal> decisionAmtMap = new HashMap<>();
        boolean isNoTax = "2".equals(buggetControlMap.get("taxtype"));
        if ("1".equals(buggetControlMap.get("budgetDimension"))) {
            // Looks up the decision whose own id equals the project id; its key carries no
            // supplier name.
            DynamicObject decisoinObj = BusinessDataServiceHelper.loadSingle("src_decision", "sumamount,sumtaxamount", new QFilter[]{new QFilter("id", "=", projectId)});
            String key = PdsCommonUtils.buildString(projectId, "|", "");
            BigDecimal amount = isNoTax ? decisoinObj.getBigDecimal("sumamount") : decisoinObj.getBigDecimal("sumtaxamount");
            decisionAmtMap.put(key, amount);
        } else {
            DynamicObject[] rows = BusinessDataServiceHelper.load("src_decisionsumsup", "suppliertype,supplier,amount,taxamount", new QFilter[]{new QFilter("project", "=", projectId)});

            // amounts are summed per supplier, keyed as "id|name"
            for (DynamicObject row : rows) {
                BigDecimal amount = isNoTax ? row.getBigDecimal("amount") : row.getBigDecimal("taxamount");
                String key = PdsCommonUtils.buildString(row.getLong("supplier.id"), "|", row.getString("supplier.name"));
                // The first row for a supplier seeds the total and later rows add to it, so rows
                // of 300 and 200 give 500.
                if (null == decisionAmtMap.get(key)) {
                    decisionAmtMap.put(key, amount);
                } else {
                    decisionAmtMap.put(key, decisionAmtMap.get(key).add(amount));
                }
            }
        }

        return decisionAmtMap;
    }

    /**
     * Checks every total against the same budget and appends one description per failing entry,
     * with no separator between entries; an empty builder means every entry passed or the map was
     * empty.
     */
    public static StringBuilder budgetVerify(Map<String, String> buggetControlMap, Map<String, BigDecimal> decisionAmtMap, BigDecimal budgetAmount) {
        StringBuilder message = new StringBuilder();

        for (Map.Entry<String, BigDecimal> entry : decisionAmtMap.entrySet()) {
            // The supplier name is the text after the first separator; a key with nothing after
            // it, such as the whole-decision key, yields an empty name.
            String[] keys = entry.getKey().split("\\|");
            String name = keys.length > 1 ? PdsCommonUtils.object2String(keys[1], "") : "";
            BigDecimal decisionAmount = entry.getValue();
            if (!isVerifyOk(buggetControlMap, decisionAmount, budgetAmount)) {
                message.append(name).append(ResManager.loadKDString("预算金额校验不通过：", "PdsConformUtils_19", "scm-pds-common", new Object[0]));
                message.append(ResManager.loadKDString("项目的预估金额：", "PdsConformUtils_20", "scm-pds-common", new Object[0])).append(budgetAmount).append(", ");
                message.append(ResManager.loadKDString("定标的中标金额：", "PdsConformUtils_21", "scm-pds-common", new Object[0])).append(decisionAmount).append(", ");
                message.append(ResManager.loadKDString("控制比率%：", "PdsConformUtils_22", "scm-pds-common", new Object[0])).append(buggetControlMap.get("budgetRatio")).append(", ");
                message.append(ResManager.loadKDString("控制方式：", "PdsConformUtils_23", "scm-pds-common", new Object[0])).append(getCompareTypeName(buggetControlMap));
            }
        }

        return message;
    }

    /**
     * Passes whenever either amount is zero, and for any unrecognised compareType. budgetRatio is
     * a percentage divided by 100: with budget 1000 and ratio 80, ratioAmount is 800 and
     * ratioAmount2 is 1000 + 1000 × 0.2 = 1200, so >< accepts amounts strictly between 800 and
     * 1200. A non-numeric budgetRatio makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    public static boolean isVerifyOk(Map<String, String> buggetControlMap, BigDecimal decisionAmount, BigDecimal budgetAmount) {
        if (decisionAmount.compareTo(BigDecimal.ZERO) != 0 && budgetAmount.compareTo(BigDecimal.ZERO) != 0) {
            // Dividing by ten twice stays exact: divide without a rounding mode only throws on a
            // non-terminating quotient, which division by ten never produces.
            BigDecimal ratio = (new BigDecimal(buggetControlMap.get("budgetRatio"))).divide(BigDecimal.TEN).divide(BigDecimal.TEN);
            BigDecimal ratioAmount = budgetAmount.multiply(ratio);
            BigDecimal ratioAmount2 = budgetAmount.add(budgetAmount.multiply(BigDecimal.ONE.subtract(ratio)));
            switch (buggetControlMap.get("compareType")) {
                case "=":
                    return decisionAmount.compareTo(ratioAmount) == 0;
                case "<=":
                    return decisionAmount.compareTo(ratioAmount) <= 0;
                case "<":
                    return decisionAmount.compareTo(ratioAmount) < 0;
                case ">=":
                    return decisionAmount.compareTo(ratioAmount) >= 0;
                case ">":
                    return decisionAmount.compareTo(ratioAmount) > 0;
                case "><":
                    return decisionAmount.compareTo(ratioAmount) > 0 && decisionAmount.compareTo(ratioAmount2) < 0;
                case ">=<=":
                    return decisionAmount.compareTo(ratioAmount) >= 0 && decisionAmount.compareTo(ratioAmount2) <= 0;
                default:
                    return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Gives the localized rule text used in failure messages for each compareType that isVerifyOk
     * handles, and an empty string for any other value.
     */
    public static String getCompareTypeName(Map<String, String> buggetControlMap) {
        switch (buggetControlMap.get("compareType")) {
            case "=":
                return ResManager.loadKDString("中标金额=预估金额×比率%", "PdsConformUtils_12", "scm-pds-common", new Object[0]);
            case "<=":
                return ResManager.loadKDString("中标金额<=预估金额×比率%", "PdsConformUtils_13", "scm-pds-common", new Object[0]);
            case "<":
                return ResManager.loadKDString("中标金额<预估金额×比率%", "PdsConformUtils_14", "scm-pds-common", new Object[0]);
            case ">=":
                return ResManager.loadKDString("中标金额>=预估金额×比率%", "PdsConformUtils_15", "scm-pds-common", new Object[0]);
            case ">":
                return ResManager.loadKDString("中标金额>预估金额×比率%", "PdsConformUtils_16", "scm-pds-common", new Object[0]);
            case "><":
                return ResManager.loadKDString("中标金额>预估金额×比率% 且 中标金额<预估金额×(1+比率%)", "PdsConformUtils_17", "scm-pds-common", new Object[0]);
            case ">=<=":
                return ResManager.loadKDString("中标金额>=预估金额×比率% 且 中标金额<=预估金额×(1+比率%)", "PdsConformUtils_18", "scm-pds-common", new Object[0]);
            default:
                return "";
        }
    }
}
