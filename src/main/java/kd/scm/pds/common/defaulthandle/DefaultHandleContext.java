package kd.scm.pds.common.defaulthandle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 默认值处理上下文
 */
public class DefaultHandleContext {

    /**
     * The source bill's view (or the component view itself when it is not inside one).
     */
    private IFormView parentView;

    /**
     * The component view whose fields get the default values.
     */
    private IFormView compView;

    /**
     * The matched pds_defaultconfig row (entry entryentity: fieldid, defaultvalue).
     */
    private DynamicObject defaultConfigObj;

    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    public IFormView getCompView() {
        return compView;
    }

    public void setCompView(IFormView compView) {
        this.compView = compView;
    }

    public DynamicObject getDefaultConfigObj() {
        return defaultConfigObj;
    }

    public void setDefaultConfigObj(DynamicObject defaultConfigObj) {
        this.defaultConfigObj = defaultConfigObj;
    }
}
