/*
 * Result of one data handling step or of a whole chain: a success flag, a message buffer, the last
 * message set as handLog, the producing plugin, and child results. DataHandleFactory builds a
 * parent from child results and rewrites each child's message, and getMessage composes text from
 * the parent and its children.
 */
package kd.scm.pds.common.change;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据处理结果
 *
 */
public class HandleResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean isSuccess = true;

    /**
     * Package-private so DataHandleFactory can clear it before replacing a child's message, since
     * setMessage only appends.
     */
    StringBuilder messageSb = new StringBuilder();

    private String handLog;

    private String handlePlugin;

    private String handlePluginName;

    private List<HandleResult> resultList = new ArrayList<>();

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * A failed result returns its own message, or, when that is empty, the messages of its failed
     * children, each followed by a newline. A successful result with children returns every
     * child's message and ignores its own; for example, children with done and skipped give
     * done\nskipped\n.
     */
    public String getMessage() {
        StringBuilder msg = new StringBuilder();
        if (!this.isSuccess) {
            msg.append(messageSb);
            // 子结果
            if (msg.length() == 0 && null != resultList && resultList.size() > 0) {
                for (HandleResult result : resultList) {
                    if (result.isSuccess()) {
                        continue;
                    }
                    msg.append(result.getMessage());
                    msg.append('\n');
                }
            }
            return msg.toString();
        }
        // 成功且有子结果时，显示全部子结果的消息
        if (null != resultList && resultList.size() > 0) {
            for (HandleResult result : resultList) {
                msg.append(result.getMessage());
                msg.append('\n');
            }
            return msg.toString();
        }
        return this.messageSb.toString();
    }

    /**
     * Calls accumulate: setMessage(a) then setMessage(b) makes getMessage return ab, while handLog
     * holds only b.
     */
    public void setMessage(String message) {
        messageSb.append(message);
        this.handLog = message;
    }

    public void addResult(HandleResult result) {
        if (null == resultList) {
            resultList = new ArrayList<>();
        }
        resultList.add(result);
    }

    public List<HandleResult> getHandleResult() {
        return resultList;
    }

    /**
     * 获取操作日志
     * @return 操作日志
     */
    public String getHandLog() {
        return handLog;
    }

    public void setHandLog(String handLog) {
        this.handLog = handLog;
    }

    /**
     * 获取子结果的操作日志
     * @return 操作日志
     */
    public List<String> getHandLogList() {
        // One entry per child in order, including null for children whose log was never set.
        List<String> handLogList = new ArrayList<>();
        if (null != resultList && resultList.size() > 0) {
            for (HandleResult result : resultList) {
                handLogList.add(result.getHandLog());
            }
        }
        return handLogList;
    }

    public String getHandlePlugin() {
        return handlePlugin;
    }

    public void setHandlePlugin(String handlePlugin) {
        this.handlePlugin = handlePlugin;
    }

    public String getHandlePluginName() {
        return handlePluginName;
    }

    public void setHandlePluginName(String handlePluginName) {
        this.handlePluginName = handlePluginName;
    }
}
