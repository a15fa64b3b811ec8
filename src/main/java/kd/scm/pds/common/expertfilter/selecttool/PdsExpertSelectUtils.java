package kd.scm.pds.common.expertfilter.selecttool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.selecttool.PdsSelectUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * Static helpers that look up the expert selection extension plugins through ExtPluginFactory and
 * pass them the shared ExpertContext. The expert counterpart of selecttool/PdsSelectUtils.
 */
public class PdsExpertSelectUtils {

    public static ExpertContext getContextInstance() {
        return (ExpertContext) ExtPluginFactory.getInstance().getExtPluginInstance(ExpertContext.class.getSimpleName(),
                ExpertContext.class.getName());
    }

    // 初始化设置initModel，主要是设置寻源项目和其他参数
    public static void initModel(ExpertContext context) {
        @SuppressWarnings("unchecked")
        IPdsExpertInitModel<ExpertContext> initModel = (IPdsExpertInitModel<ExpertContext>) ExtPluginFactory.getInstance()
                .getExtPluginInstance(IPdsExpertInitModel.class.getSimpleName());
        // A missing plugin marks the context as failed instead of throwing.
        if (initModel == null) {
            context.setSucced(false);
            return;
        }
        initModel.initModel(context);
        // A plugin that ran but left no project object also counts as a failure.
        if (context.getProjectObj() == null) {
            context.setSucced(false);
        }
    }

    // 设置initContext方法，初始化上下文数据
    public static void initContext(ExpertContext context) {
        @SuppressWarnings("unchecked")
        IPdsExpertInitContext<ExpertContext> initContext = (IPdsExpertInitContext<ExpertContext>) ExtPluginFactory
                .getInstance().getExtPluginInstance(IPdsExpertInitContext.class.getSimpleName());
        if (initContext == null) {
            context.setSucced(false);
            return;
        }
        initContext.initContext(context);
    }

    // 数据获取处理方法
    public static void returnData(ExpertContext context) {
        List<IPdsExpertReturnData<ExpertContext>> returnDatas = ExtPluginFactory.getInstance()
                .getExtPluginInstances(IPdsExpertReturnData.class.getSimpleName());
        // Without a plugin the confirm is cancelled and the tool stays open.
        if (returnDatas == null || returnDatas.size() == 0) {
            context.setSucced(false);
            return;
        }
        for (IPdsExpertReturnData<ExpertContext> returnData : returnDatas) {
            returnData.returnData(context);
        }
    }

    // 设置查询条件是否可见
    public static void setQueryConditionVisible(IFormView view, Boolean isVisible) {
        // Covers both expert base data types: the expert library and users.
        setQueryConditionVisible(view, "src_expert", isVisible);
        setQueryConditionVisible(view, "bos_user", isVisible);
    }

    public static void setQueryConditionVisible(IFormView view, String baseDataType, Boolean isVisible) {
        PdsSelectUtils.setQueryConditionVisible(view, baseDataType, isVisible);
    }

    /**
     * 获取与供应商有利益关系的专家
     *
     * The ids of the src_expert rows whose "supplier" is one of the project's enrolled, invited or
     * bid-open suppliers. Never null; empty when there is no project or no such expert.
     */
    public static Set<Long> getExcludedExpertIds(ExpertContext context) {
        long projectId = context.getProjectId();
        if (projectId == 0L) {
            projectId = SrmCommonUtil.getPkValue(context.getProjectObj());
        }
        if (projectId == 0L) {
            return new HashSet<>();
        }
        Set<Long> supplierIds = SupplierUtil.getAllSupplierIds(projectId);
        if (supplierIds.isEmpty()) {
            return new HashSet<>();
        }
        QFilter qfilter = new QFilter("supplier", "in", supplierIds);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_expert", "id", qfilter.toArray());
        return rows.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
    }
}
