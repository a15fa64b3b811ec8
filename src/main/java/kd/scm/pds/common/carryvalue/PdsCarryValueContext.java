/*
 * Hands a main form view and a component view, with the component's data model, to
 * IPdsCarryValueHandler plugins.
 */
package kd.scm.pds.common.carryvalue;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 携带值上下文：主单据视图与构件视图
 */
public class PdsCarryValueContext {

    private IFormView mainView;

    private IFormView compView;

    private IDataModel compModel;

    public IFormView getMainView() {
        return mainView;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public IFormView getCompView() {
        return compView;
    }

    public void setCompView(IFormView compView) {
        this.compView = compView;
    }

    /**
     * The component model; when none was set, the component view's model.
     */
    public IDataModel getCompModel() {
        // A model set through setCompModel takes precedence; without one the model comes from
        // compView, and null is returned when neither is set.
        if (null == compModel && null != compView) {
            return compView.getModel();
        }
        return compModel;
    }

    public void setCompModel(IDataModel compModel) {
        this.compModel = compModel;
    }
}
