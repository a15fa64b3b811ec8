package kd.scm.pds.common.validator;

import java.io.Serializable;

/**
 * One configured validator (a pds_validatorconfig row): its config id, plug-in class name and
 * remark, and the instance created from the class name. The instance stays null when the class
 * could not be created.
 */
public class SrcValidatorInstance implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String pluginName;
    private String remark;
    private ISrcValidator validator;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getPluginName() {
        return pluginName;
    }
    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public ISrcValidator getValidator() {
        return validator;
    }
    public void setValidator(ISrcValidator validator) {
        this.validator = validator;
    }
}
