/*
 * Validation outcome that can nest sub-results: a success flag that starts true, a message that
 * grows with each setMessage call, and a list of children whose messages getMessage combines into
 * one string.
 */
package kd.scm.pds.common.change;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据校验结果
 */
public class ValidateResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean isSuccess = true;

    private StringBuilder messageSb = new StringBuilder();

    private List<ValidateResult> resultList = new ArrayList<>();

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * As HandleResult: when failed, own message, or if that is empty each failed sub-result's
     * message plus a newline; when successful with sub-results, every sub-result's message;
     * otherwise own message.
     */
    public String getMessage() {
        StringBuilder msg = new StringBuilder();
        if (!this.isSuccess) {
            msg.append(messageSb);
            // Children are read only when the own message is empty; e.g. two failed children "x"
            // and "y" give "x\ny\n", and a successful child adds nothing.
            if (msg.length() == 0 && null != resultList && resultList.size() > 0) {
                for (ValidateResult result : resultList) {
                    if (result.isSuccess()) {
                        continue;
                    }
                    // Recursion lets failures nested at any depth reach the top message.
                    msg.append(result.getMessage());
                    msg.append('\n');
                }
            }
            return msg.toString();
        }
        // On success every child's message is used whatever its own flag, and the own message is
        // ignored whenever children exist.
        if (null != resultList && resultList.size() > 0) {
            for (ValidateResult result : resultList) {
                msg.append(result.getMessage());
                msg.append('\n');
            }
            return msg.toString();
        }
        return this.messageSb.toString();
    }

    /**
     * Messages accumulate: setMessage("a") then setMessage("b") gives "ab".
     */
    public void setMessage(String message) {
        messageSb.append(message);
    }

    public void addResult(ValidateResult result) {
        if (null == resultList) {
            resultList = new ArrayList<>();
        }
        resultList.add(result);
    }
}
