/*
 * Fills the expert drawing form's fields from the custom parameters passed by the opening page and
 * from the loaded src_project record. initModel runs the project step first and stops when no
 * project object was set on the context, so the organisation and other steps always have a project
 * to read. The organisation step falls back to the project's own org when the project lists none.
 * The last step copies the package, manage type, index type, already chosen scorers, dates and an
 * optional fixed draw count.
 */
package kd.scm.pds.common.expertfilter.selecttool;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 功能描述：专家抽取工具，初始化模型
 */
public class PdsExpertInitModel implements IPdsExpertInitModel<ExpertContext> {

    @Override
    public void initModel(ExpertContext context) {

        //初始化立项单信息
        initProject(context);
        // Both later steps call getProjectObj() without a null check, so they must not run without
        // a project.
        if (context.getProjectObj() == null) {
            return;
        }

        //初始化询价组织
        initPurOrg(context);

        //初始化其他信息
        initOtherInfo(context);

    }

    /**
     * 功能描述:初始化立项单信息
     */
    public void initProject(ExpertContext context) {

        Map<String, Object> paramMap = context.getParamMap();
        // A project value of 0 means no project was passed; returning here leaves the project
        // object unset, which stops initModel.
        long projectId = PdsCommonUtils.object2Long(paramMap.get("project"));
        //立项单为空
        if (projectId == 0L) {
            return;
        }

        //专家抽取工具立项单赋值
        context.getView().getModel().setValue("project", projectId);
        // The project field is set on the form before the record is loaded. The loaded object is
        // then shared through the context for initPurOrg and initOtherInfo.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");

        //将主子共用：立项单对象  赋值到公共抽象类属性中
        context.setProjectObj(projectObj);
    }

    /**
     * 功能描述:初始化询价组织
     */
    public void initPurOrg(ExpertContext context) {

        DynamicObjectCollection rows = context.getProjectObj().getDynamicObjectCollection("purorg");
        // When the project has no purorg rows, its single org is used, wrapped in an array because
        // purorg is multi-valued. For example, a project with org 100 and no rows gives purorg =
        // [100].
        if (rows == null || rows.size() == 0) {

            long purOrgId = context.getProjectObj().getLong("org.id");
            context.getView().getModel().setValue("purorg", new Object[]{purOrgId});
        } else {
            context.getView().getModel().setValue("purorg", rows);
        }
    }

    /**
     * 功能描述:初始化其他信息
     */
    public void initOtherInfo(ExpertContext context) {

        //专家库类别
        context.getView().getModel().setValue("sourcetype", SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("sourcetype")));
        //包
        long packageId = PdsCommonUtils.object2Long((context.getParamMap()).get("packageid"));
        // The package field takes a one-element array holding the package id from the parameters.
        Object[] packageObj = new Object[]{packageId};
        context.getView().getModel().setValue("package", packageObj);
        //管理类型
        String managetype = context.getProjectObj().getString("managetype");
        context.getView().getModel().setValue("managetype", managetype);
        //被抽取的指标类别
        context.getView().getModel().setValue("indextype", (context.getParamMap()).get("indextypeid"));
        //已选专家
        Set<Long> scorreIds = PdsCommonUtils.object2Set(((Map) context.getParamMap()).get("select_ids"));
        // The ids in select_ids from the parent are written into the multi-valued scorers field.
        MultiBasedataUtils.setMultiBasedataForModel(context.getView().getModel(), scorreIds, "scorers");
        //评标开始时间，评标结束时间
        context.getView().getModel().setValue("datefrom", (context.getParamMap()).get("datefrom"));
        context.getView().getModel().setValue("dateto", (context.getParamMap()).get("dateto"));
        //专家抽取数
        int expertcount = PdsCommonUtils.object2Integer(context.getParamMap().get("expertcount"));
        // Only a positive count from the parent is written, and the field is then locked so the
        // user cannot change it. Otherwise the form's own value stays editable, and
        // PdsExpertInitContext later reads it, turning 0 into 10000.
        if(expertcount > 0) {
            context.getView().getModel().setValue("expertcount", (context.getParamMap()).get("expertcount"));
            context.getView().setEnable(Boolean.FALSE, new String[]{"expertcount"});
        }
    }

}
