package kd.scm.pds.common.mytask;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 我的任务事务处理上下文
 * <p>
 * The handled task ids (handleIds), package ids, supplier ids and the verify message come from
 * ExtPluginContext.
 */
public class SrcMyTaskContext extends ExtPluginContext {

    /**
     * Ids of the tasks selected in the list.
     */
    private Set<Long> selectIds = new HashSet<>(8);

    /**
     * The user a task is handed to (entrust).
     */
    private long userId;

    /**
     * Whether the clarified supplier has no conflict of interest.
     */
    private boolean isnobenifit;

    private String description;

    private String handleMessage;

    private DynamicObject myTaskObj;

    private Set<String> baseTypeSet = new HashSet<>(8);

    /**
     * Filled by the ISrcMyTaskOperationHandler plugins with the task's pending operations.
     */
    private Set<String> todoTaskSet = new HashSet<>(8);

    private Set<Long> projectIds = new HashSet<>(8);

    private Set<String> openTypes = new HashSet<>(4);

    public Set<Long> getSelectIds() {
        return selectIds;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isIsnobenifit() {
        return isnobenifit;
    }

    public void setIsnobenifit(boolean isnobenifit) {
        this.isnobenifit = isnobenifit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHandleMessage() {
        return handleMessage;
    }

    public void setHandleMessage(String handleMessage) {
        this.handleMessage = handleMessage;
    }

    public void setMyTaskObj(DynamicObject myTaskObj) {
        this.myTaskObj = myTaskObj;
    }

    public void setBaseTypeSet(Set<String> baseTypeSet) {
        this.baseTypeSet = baseTypeSet;
    }

    public Set<String> getTodoTaskSet() {
        return todoTaskSet;
    }

    public Set<Long> getProjectIds() {
        return projectIds;
    }

    public void setProjectIds(Set<Long> projectIds) {
        this.projectIds = projectIds;
    }

    public Set<String> getOpenTypes() {
        return openTypes;
    }

    public void setOpenTypes(Set<String> openTypes) {
        this.openTypes = openTypes;
    }
}
