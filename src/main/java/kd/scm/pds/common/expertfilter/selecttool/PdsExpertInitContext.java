/*
 * Copies values from the expert drawing form into the shared ExpertContext, so the later filtering
 * and random draw can read them. initContext reads the form's data entity once and runs three
 * steps in order: the project id, package id and manage type, then the purchasing organisation
 * rows, then the draw count and the evaluation date range. The package id comes from the form's
 * custom parameters, and the draw count and dates come from the model. The dates are then written
 * back into the same parameter map.
 */
package kd.scm.pds.common.expertfilter.selecttool;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 功能描述：专家抽取工具，初始化上下文信息
 */
public class PdsExpertInitContext implements IPdsExpertInitContext<ExpertContext> {

    @Override
    public void initContext(ExpertContext context) {
        // billObj is the current data entity. initPurOrg and initOtherInfo receive it, but they
        // read the model directly instead.
        DynamicObject billObj = context.getView().getModel().getDataEntity();

        initProject(context, billObj);
        initPurOrg(context, billObj);
        initOtherInfo(context, billObj);
    }

    /**
     * 功能描述：初始化立项单相关信息
     * @param context
     * @param billObj
     */
    public void initProject(ExpertContext context, DynamicObject billObj) {
        //项目id
        context.setProjectId(billObj.getLong("project.id"));
        //包id
        context.setPackageId(PdsCommonUtils.object2Long(context.getParamMap().get("packageid")));
        //管理类型
        context.setManageType(billObj.getString("managetype"));
    }

    /**
     * 功能描述：初始化询价组织相关信息【多条】
     *
     * @param context
     * @param billObj
     */
    public void initPurOrg(ExpertContext context, DynamicObject billObj) {

        // purorg is a multi-valued field, and each row's fbasedataid points to one organisation.
        // Both lists are built from the same collection in the same order, so ids and names line
        // up by index; for example, two organisations give two ids and two names in matching
        // positions.
        List<Long> purOrgIds = ((DynamicObjectCollection) context.getView().getModel().getValue("purorg")).stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
        context.setPurorgIds(purOrgIds);

        List<String> purOrgNames = ((DynamicObjectCollection) context.getView().getModel().getValue("purorg")).stream().map(row -> row.getString("fbasedataid.name")).collect(Collectors.toList());
        context.setPurorgNames(purOrgNames);
    }

    /**
     * 功能描述：初始化其他信息
     *
     * @param context
     * @param billObj
     */
    public void initOtherInfo(ExpertContext context, DynamicObject billObj) {

        //专家抽取数，为0时取默认值
        context.setRandomCount((Integer) context.getView().getModel().getValue("expertcount"));
        // A count of 0 means the user entered no limit, so 10000 is used as the draw count that
        // getExpertIds later passes to the random pick.
        if (context.getRandomCount() == 0) {
            context.setRandomCount(10000);
        }
        //评标开始时间，评标结束时间
        context.getParamMap().put("datefrom", context.getView().getModel().getValue("datefrom"));
        context.getParamMap().put("dateto", context.getView().getModel().getValue("dateto"));

    }
}
