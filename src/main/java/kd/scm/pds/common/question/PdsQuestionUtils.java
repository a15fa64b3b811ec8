/*
 * Helpers for the question-and-answer pages on both the purchaser and the supplier side, where the
 * side is chosen from the view's entity id: ids starting with "src" count as purchaser pages and
 * all others as supplier pages. Project ids come either from the open form's model or from the
 * single row selected in a list. The filter builders share one pattern: query invited or bidding
 * supplier rows, optionally narrowed to one project and to the current user's suppliers, then
 * collect one column into a set and wrap it in an "in" filter.
 */
package kd.scm.pds.common.question;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.QuestionTypeEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @Description 答疑辅助类
 */
public class PdsQuestionUtils {

    /**
     * 获取项目ID
     * @param currView
     * @param model
     * @param isProjectBill 当前页面是否为项目表单
     * @return
     */
    public static long getProjectIdForQuestion(IFormView currView,IDataModel model, boolean isProjectBill){
        // With a model, the id is read from the form itself: the project reference on a question
        // bill, or the form's own key on a project bill; a missing project reference yields 0.
        long projectId =  0;
        if(null != model){
            /* 项目id */
            if(!isProjectBill){
                DynamicObject projectObj = model.getDataEntity().getDynamicObject("project");
                projectId = null == projectObj ? 0 : PdsCommonUtils.object2Long(projectObj.getPkValue());
            }else{
                projectId = PdsCommonUtils.object2Long(model.getDataEntity().getPkValue());
            }
        }else{
            // Without a model the view is a list, and selectOne gives the key of the chosen row,
            // or 0 when none is chosen; 0 is returned at once so no query runs.
            projectId = ListSelectUtils.selectOne(currView);
            if(projectId == 0){
                return projectId;
            }
            // On a list that is not the project list, the selected key belongs to a question bill,
            // so that bill's project.id is queried; for example, selected bill 1001 with project
            // 55 returns 55.
            if(!isProjectBill){
                BillList list = (BillList) currView.getControl("billlistap");
                QFilter qFilter = new QFilter("id", "=", projectId);
                DynamicObject billObj = QueryServiceHelper.queryOne(list.getEntityId(), "project.id", qFilter.toArray());
                projectId = billObj.getLong("project.id");
            }
        }
        return projectId;
    }

    /**
     * 获取是否需要启用审批流
     * @param currView
     * @return
     */
    public static boolean isQuestionNeedAutid(IFormView currView){
        boolean isQuestionAudit = false;
        Object isQuestionAuditObj = null;
        // Purchaser pages read ispurquestionaudit and supplier pages read issupquestionaudit from
        // the same parameter group; an unset parameter leaves the result false.
        if(Objects.equals("src",currView.getEntityId().substring(0,3))){
            isQuestionAuditObj = ParamUtil.getParamObj("0DUM2+6E41IA", "ispurquestionaudit");
        }else{
            isQuestionAuditObj = ParamUtil.getParamObj("0DUM2+6E41IA", "issupquestionaudit");
        }
        if(null != isQuestionAuditObj){
            isQuestionAudit = (boolean) isQuestionAuditObj;
        }
        return isQuestionAudit;
    }

    /**
     * 判断是否为当前角色创建的
     * @param currView
     * @return
     */
    public static boolean isCreatedByCurrentRole(IFormView currView){
        // 发布类型
        String publishType = currView.getModel().getDataEntity().getString("publishtype");

        // Returns true only when the publish type is one of the three types of the viewer's side
        // (clarify, query or reply), so a purchaser viewing a supplier's query gets false.
        if(Objects.equals("src",currView.getEntityId().substring(0,3))){
            // 采购方
            if(!Objects.equals(QuestionTypeEnums.PUR_CLARIFY.getValue(),publishType)&&!Objects.equals(QuestionTypeEnums.PUR_QUERY.getValue(),publishType)&&!Objects.equals(QuestionTypeEnums.PUR_REPLY.getValue(),publishType)){
                return false;
            }
            return true;
        }else{
            // 供应商
            if(!Objects.equals(QuestionTypeEnums.SUP_CLARIFY.getValue(),publishType)&&!Objects.equals(QuestionTypeEnums.SUP_QUERY.getValue(),publishType)&&!Objects.equals(QuestionTypeEnums.SUP_REPLY.getValue(),publishType)){
                return false;
            }
            return true;
        }
    }

    /**
     * 获取自定义参数
     * @param currView
     * @return
     */
    public static List<Long> getBillIdsFromCustomParamMap(IFormView currView){
        // Starts as an immutable empty list, so callers get an empty list rather than null when
        // there are no custom parameters or no billid entry, and they must not add to it.
        List<Long> billIds = Collections.emptyList() ;
        Map<String, Object> paramMap = PdsCommonUtils.getCustomParamMap(currView);
        if(null != paramMap && paramMap.size() > 0){
            Object billIdsObj = paramMap.get("billid");
            if(null != billIdsObj){
                // The billid value is cast without checking the type of its elements.
                billIds = (List<Long>) billIdsObj;
            }
        }
        return billIds;
    }

    /**
     * @return the projectId
     */
    public static long getProjectId(PdsQuestionContext context) {
        DynamicObject projectObj = context.getView().getModel().getDataEntity().getDynamicObject("project");
        return SrmCommonUtil.getPkValue(projectObj);
    }

    public static boolean isTenderSupplier(PdsQuestionContext context) {
        DynamicObject projectObj = context.getView().getModel().getDataEntity().getDynamicObject("project");
        // A missing project, or one whose bids are not yet opened, never uses the bidding supplier
        // list, so the scope falls back to invited suppliers.
        if(null == projectObj || BidOpenStatusEnums.NOOPEN.getValue().equals(projectObj.getString("openstatus"))) {
            return false;
        }
        long sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctype"));
        // Otherwise the flow configuration of the project's source type decides this through the
        // isTenderSupplierForQuestion extension parameter, which defaults to false.
        return ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isTenderSupplierForQuestion", false, SrmCommonUtil.getPkValue(projectObj)));
    }

    public static QFilter supplierScopeFilter(PdsQuestionContext context) {
        DynamicObjectCollection rows = null;
        if(isTenderSupplier(context)) {
            rows = getTenderSupplierRows(context,getProjectId(context));
        }else {
            rows = getInviteSupplierRows(context,getProjectId(context));
        }

        // Collecting into a set drops duplicates when a supplier appears on several package rows;
        // when there are no rows, the id set is empty.
        Set<Long> supplierIds = rows.stream().map(e -> e.getLong("supplier.id")).collect(Collectors.toSet());
        QFilter supplierFilter = new QFilter("id", "in", supplierIds);
        return supplierFilter;
    }

    public static QFilter projectFilter(PdsQuestionContext context) {
        // Passing 0 skips the project condition, so the filter covers every project in which the
        // visible suppliers are invited.
        DynamicObjectCollection rows = getInviteSupplierRows(context,0);
        Set<Long> projectIds = rows.stream().map(e -> e.getLong("billid")).collect(Collectors.toSet());
        QFilter projectFilter = new QFilter("id", "in", projectIds);
        return projectFilter;
    }

    public static QFilter packageFilter(PdsQuestionContext context) {
        DynamicObjectCollection rows = getInviteSupplierRows(context,getProjectId(context));
        Set<Long> packageIds = rows.stream().map(e -> e.getLong("package.id")).collect(Collectors.toSet());
        QFilter packageFilter = new QFilter("id", "in", packageIds);
        return packageFilter;
    }

    public static DynamicObjectCollection getInviteSupplierRows(PdsQuestionContext context ,long projectId){
        QFilter qfilter = new QFilter("isinvite", "=", "1");
        // Only a positive id narrows the query to one project; 0 means all projects.
        if(projectId>0) {
            qfilter.and("billid", "=", projectId);
        }
        // For origin "2" the rows are also limited to the suppliers that
        // getSupplierByUserOfBizPartner returns for the current user.
        if ("2".equals(context.getOrigin())) {
            qfilter.and("supplier", "in", PdsCommonUtils.getSupplierByUserOfBizPartner());
        }
        return QueryServiceHelper.query("src_supplierinvite",
                "billid,package.id,suppliertype,supplier.id",
                qfilter.toArray());
    }

    public static DynamicObjectCollection getTenderSupplierRows(PdsQuestionContext context ,long projectId){
        // Same query shape as the invitation rows, but run against bid-opening supplier records
        // flagged istender, so both return the same columns to the filter builders.
        QFilter qfilter = new QFilter("istender", "=", "1");
        if(projectId>0) {
            qfilter.and("billid", "=", projectId);
        }
        if ("2".equals(context.getOrigin())) {
            qfilter.and("supplier", "in", PdsCommonUtils.getSupplierByUserOfBizPartner());
        }
        return QueryServiceHelper.query("src_bidopensupplier",
                "billid,package.id,suppliertype,supplier.id",
                qfilter.toArray());
    }
}
