/*
 * Carries the expert draw on top of ExtFilterContext: the project, package, management type and
 * purchasing organisations go in, and the drawn expert user ids come out.
 */
package kd.scm.pds.common.expertfilter.selecttool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extfilter.ExtFilterContext;

/**
 * <p>专家抽取参数上下文</p>
 *
 */
public class ExpertContext extends ExtFilterContext {

    /**
     * 寻源项目ID
     */
    private long projectId;
    /**
     * 包ID
     */
    private long packageId;
    /**
     * 管理类型
     */
    private String manageType;
    /**
     * 采购组织ID
     */
    private List<Long> purorgIds;
    /**
     * 采购组织名称
     */
    private List<String> purorgNames;
    /**
     * 抽取出来的专家ID. Starts as an empty set, so a draw that found nobody reads size 0.
     */
    private Set<Long> expertUserIds = new HashSet<>();

    /**
     * Zero when unset; getExcludedExpertIds then falls back to the key of the project object.
     */
    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public void setManageType(String manageType) {
        this.manageType = manageType;
    }

    public void setPurorgIds(List<Long> purorgIds) {
        this.purorgIds = purorgIds;
    }

    public void setPurorgNames(List<String> purorgNames) {
        this.purorgNames = purorgNames;
    }

    public Set<Long> getExpertUserIds() {
        return expertUserIds;
    }

    /**
     * Replaces the set instead of merging into it, and passing null drops the empty default, so
     * getExpertUserIds would then return null.
     */
    public void setExpertUserIds(Set<Long> expertUserIds) {
        this.expertUserIds = expertUserIds;
    }
}
