/*
 * Collects sourcing project ids from several bill types: decisions, projects, notices,
 * notice-to-supplier bills and score analyses. Each method builds a QFilter for its status or type
 * and adds the caller's optional prefixFilter with and. It then queries a single id column and
 * returns the ids as a set, so duplicate rows collapse. The notice methods share
 * getNoticeProjectIds, which adds the audited-status condition and returns each notice's source
 * bill id.
 */
package kd.scm.pds.common.util;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;

public class PdsProjectIdUtils {

    /**
     * 获取业务状态为已处理的src_decision单据主键ID
     */
    public static Set<Long> getDecisionProjectIds(QFilter prefixFilter) {
        QFilter qfilter = new QFilter("bizstatus", "=", ProcessStatusEnums.PROCESSED.getValue());
        if(null != prefixFilter){
            qfilter.and(prefixFilter);
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("src_decision", "id", qfilter.toArray());
        if (rows.size() == 0) {
            // An empty result is the immutable Collections.emptySet(), so a caller that wants to
            // add ids must copy the set first.
            return Collections.emptySet();
        }
        return rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 获取所有已关闭或已终止的项目
     */
    public static Set<Long> getTerminatedProjectIds(QFilter prefixFilter) {
        QFilter qfilter = new QFilter("bizstatus", "=", ProcessStatusEnums.CLOSED.getValue());
        // Matches projects in either the closed or the terminated status.
        qfilter.or("bizstatus", "=", ProcessStatusEnums.TERMINATED.getValue());
        if(null != prefixFilter){
            qfilter.and(prefixFilter);
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("src_project", "id", qfilter.toArray());
        if (rows.size() == 0) {
            return Collections.emptySet();
        }
        return rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
    }


    /**
     * 供应商参与通知关联项目ID
     */
    public static Set<Long> getSourceNoticeProjectIds(QFilter prefixFilter){
        QFilter qfilter = new QFilter("biztype", "=", "C");
        // Participation notices are those with business type "C" or "2".
        qfilter.or("biztype", "=", "2");
        if(null != prefixFilter){
            qfilter.and(prefixFilter);
        }
        return getNoticeProjectIds(qfilter);
    }


    /**
     * 中标通知关联项目ID
     */
    public static Set<Long> getWinNoticeProjectIds(QFilter prefixFilter){
        QFilter qfilter = new QFilter("biztype", "=", "5");
        if(null != prefixFilter){
            qfilter.and(prefixFilter);
        }
        return getNoticeProjectIds(qfilter);
    }


    /**
     * 供应商失败通知关联项目ID
     */
    public static Set<Long> getFailNoticeProjectIds(QFilter prefixFilter){
        QFilter qfilter = new QFilter("biztype", "=", "D");
        if(null != prefixFilter){
            qfilter.and(prefixFilter);
        }
        return getNoticeProjectIds(qfilter);
    }

    /**
     * 中标信息关联项目ID
     */
    public static Set<Long> getWinMessageProjectIds(QFilter prefixFilter){
        QFilter qfilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        // A bill counts when it is audited and at least one of the three portal template fields is
        // greater than 0.
        QFilter typeFilter = new QFilter("winportaltpl", ">", 0);
        typeFilter.or("backupportaltpl", ">", 0);
        typeFilter.or("cultivateportaltpl", ">", 0);
        qfilter.and(typeFilter);
        if(null != prefixFilter){
            qfilter.and(prefixFilter);
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("pds_noticesupplier", "project.id", qfilter.toArray());
        if (rows.size() == 0) {
            return Collections.emptySet();
        }
        // The ids come from each bill's project reference, not from the bill's own id.
        return rows.stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
    }


    private static Set<Long> getNoticeProjectIds(QFilter qfilter){
        QFilter qfilters = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        qfilters.and(qfilter);
        // The notice's srcbillid is what gets returned as the project id.
        DynamicObjectCollection rows = QueryServiceHelper.query("sou_notice", "srcbillid", qfilters.toArray());
        if (rows.size() == 0) {
            return Collections.emptySet();
        }
        return rows.stream().map(e -> e.getLong("srcbillid")).collect(Collectors.toSet());
    }

    /**
     * 获取当前用户（评分人或代理人）指定评分状态的项目
     */
    public static Set<Long> getAllMyScoreProjectIds(String status) {
        // A row counts whether the current user is its scorer or its agent.
        QFilter qfilters = new QFilter("scorer", "=", RequestContext.get().getCurrUserId()).or("agent", "=", RequestContext.get().getCurrUserId());
        qfilters.and("scored", "=", status);
        // Rows whose bill has business status "E" are left out.
        qfilters.and("billid.bizstatus", "!=", "E");
        QFilter aptFilter = new QFilter("billid.basetype", "=", "4");
        // Rows with base type "4" pass whatever the opening status; all others need the project in
        // one of the three open statuses listed.
        QFilter bidFilter = new QFilter("billid.basetype", "!=", "4").and("project.openstatus", "in", PdsCommonUtils.buildSet(
                BidOpenStatusEnums.TECOPEN.getValue(),
                BidOpenStatusEnums.BIZOPEN.getValue(),
                BidOpenStatusEnums.OPEN.getValue()
        ));
        qfilters.and(aptFilter.or(bidFilter));
        DynamicObjectCollection rows = QueryServiceHelper.query("src_scoreanalyse", "project.id", qfilters.toArray());
        // No empty-set shortcut here, so an empty query gives an empty collected set.
        Set<Long> unScoreIds = rows.stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
        return unScoreIds;
    }

}
