// Stand-in for the platform (kd.bos): one print task (bills of a form printed with a template).
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.List;

public class PrintTask {

    private String tplId;
    private List<Object> pkIds = new ArrayList<>();
    private String formId;

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }

    public void setPrintType(String printType) {
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
