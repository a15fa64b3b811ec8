/*
 * Sends the invited suppliers and a query description back to the parent view, except when a pick
 * scheme is in the context. getSupplierIds puts the ids into the parameter map and records success
 * on the context. returnData checks that flag before getQueryCondition adds the condition text.
 * The same map received as input is what returnDataToParent sends.
 */
package kd.scm.pds.common.selecttool;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

public class PdsReturnData implements IPdsReturnData<SupplierContext> {

    private static final long serialVersionUID = 1L;

    @Override
    public void returnData(SupplierContext context) {
    
        // 如果是抽标，不返回信息
        if (null != context.getPickSchemeObj()) {
            // A run driven by a pick scheme returns nothing to the parent view.
            return;
        }

        Map<String, Object> paramMap = context.getParamMap();

        // 获取返回前台的供应商
        getSupplierIds(context, paramMap);

        if (!context.isSucced()) {
            return;
        }

        // 获取返回前台的查询条件
        getQueryCondition(context, paramMap);

        // 返回前台
        context.getView().returnDataToParent(paramMap);
    }

    /**
     * 设置返回前台供应商
     * 
     * @param context
     *            上下文
     * @param paramMap
     *            返回参数
      
    */
    private void getSupplierIds(SupplierContext context, Map<String, Object> paramMap) {
        // 获取单据体
        DynamicObjectCollection supplierObjs = context.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");

        List<Long> supplierIds = null;

        // 首行有主数据时取主数据id，否则取供应商id
        if (supplierObjs.size() > 0 && supplierObjs.get(0).getLong("maindata") > 0) {
            supplierIds = supplierObjs.stream().filter(row -> row.getBoolean("isinvite")).map(e -> e.getLong("maindata")).collect(Collectors.toList());
        } else {
            supplierIds = supplierObjs.stream().filter(row -> row.getBoolean("isinvite")).map(e -> e.getLong("supplier.id")).collect(Collectors.toList());
        }

        // No invited rows, including an empty entry, shows an error and sets the flag to false, so
        // returnData stops before returning anything.
        if (supplierIds.size() == 0) {
            context.getView().showErrorNotification(ResManager.loadKDString("未筛选出符合条件的供应商。",
                                                                    "PdsReturnData_0",
                                                                    "scm-pds-common",
                                                                    new Object[0]));
            context.setSucced(false);
            return;
        } else {
            paramMap.put("supplier", supplierIds);
        }

        context.setSucced(true);
    }

    /**
     * 获取查询条件
     * 
     * @param context
     *            上下文
     * @param paramMap
     *            返回参数
      
    */
    private void getQueryCondition(SupplierContext context, Map<String, Object> paramMap) {

        String managetype = (String) paramMap.get("managetype");
        String condition = context.getView().getModel().getDataEntity().getString("description");
        StringBuilder title = new StringBuilder();
        // Manage types 2 and 3 prefix the description with the package or purlist name and a
        // colon; for example, name P1 and description x give "P1:x". Other types use the
        // description alone.
        if ("2".equals(managetype)) {
            title.append(paramMap.get("packagename")).append(':');
        } else if ("3".equals(managetype)) {
            title.append(paramMap.get("purlistname")).append(':');
        }
        // The map receives the StringBuilder itself under "condition", not a String.
        paramMap.put("condition", title.append(condition));
    }
}
