/*
 * Collects the experts ticked in the form's entryentity and sends them, with the query condition,
 * back to the parent page. returnData runs in order. getExpertUserIds fills expertuser and sets
 * the context's success flag; when no row is ticked, it shows an error and processing stops before
 * anything is returned. Otherwise the description, the serialized filter tag and the isadd flag
 * are added to the same custom parameter map, which is then passed to returnDataToParent.
 */
package kd.scm.pds.common.expertfilter.selecttool;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

/**
 * 功能描述：专家抽取工具，将选中的专家返回父页面
 *
 */
public class PdsExpertReturnData implements IPdsExpertReturnData<ExpertContext> {

    @Override
    public void returnData(ExpertContext context) {

        // The map is the form's custom parameters, set in PdsExpertSelectHelper.getExpertContext,
        // so every entry added below goes into that map before it is returned.
        Map<String, Object> paramMap = context.getParamMap();

        // 专家id
        getExpertUserIds(context, paramMap);
        if (!context.isSucced()) {
            return;
        }

        //查询条件查询
        getQueryCondition(context, paramMap);

        //返回选中的专家
        context.getView().returnDataToParent(paramMap);
    }

    private void getExpertUserIds(ExpertContext context, Map<String, Object> paramMap) {

        DynamicObjectCollection rows = context.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        List<Long> expertUserIds = null;
        //分录带主数据id时取主数据id，否则取专家对应的用户id
        if (!rows.isEmpty() && rows.get(0).getLong("maindata") > 0) {
            expertUserIds = (List) rows.stream().filter(row -> row.getBoolean("isinvite")).map((e) -> {
                return e.getLong("maindata");
            }).collect(Collectors.toList());
        } else {
            expertUserIds = (List) rows.stream().filter(row -> row.getBoolean("isinvite")).map((e) -> {
                return e.getLong("expert.user.id");
            }).collect(Collectors.toList());
        }

        // The false flag makes PdsExpertSelectHelper cancel the confirm operation, so the form
        // stays open.
        if (expertUserIds.isEmpty()) {
            context.getView().showErrorNotification(ResManager.loadKDString("未筛选出符合条件的专家。", "PdsExpertReturnData_0", "scm-pds-common", new Object[0]));
            context.setSucced(false);
        } else {
            paramMap.put("expertuser", expertUserIds);
            context.setSucced(true);
        }
    }

    private void getQueryCondition(ExpertContext context, Map<String, Object> paramMap) {

        // 查询条件
        String condition = context.getView().getModel().getDataEntity().getString("description");
        paramMap.put("condition", condition);
        // 查询条件
        paramMap.put("qfilter", context.getView().getModel().getDataEntity().getString("qfilter_tag"));
        boolean isAdd = context.getView().getModel().getDataEntity().getBoolean("isadd");
        paramMap.put("isadd", isAdd);
    }

}
