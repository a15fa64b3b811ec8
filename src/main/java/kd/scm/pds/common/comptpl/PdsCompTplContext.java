/*
 * A plain mutable holder: each setter stores its argument as given and each getter returns it,
 * with no checks, so any slot may be null. Setting one event's arguments never clears another's,
 * so a reused context can still hold arguments from an earlier event.
 */
package kd.scm.pds.common.comptpl;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 构件模板单据上下文：单据插件把视图与当前事件参数传给模板服务
 */
public class PdsCompTplContext {

    /**
     * The bill's form view; the model and cache below are set on their own and are not taken from
     * this view here.
     */
    private IFormView view;

    private IDataModel model;

    private IPageCache cache;

    /**
     * The bill entity; it picks the template service ("IPdsCompTplService-" + entityKey).
     */
    private String entityKey;

    /**
     * Set only for the before-operation event and null until a caller sets it.
     */
    private BeforeDoOperationEventArgs beforeDoOperationEventArgs;

    /**
     * Set for the after-operation event.
     */
    private AfterDoOperationEventArgs afterDoOperationEventArgs;

    /**
     * Arguments of the field-change event.
     */
    private PropertyChangedArgs propertyChangeArgs;

    /**
     * Arguments of the before-close event.
     */
    private BeforeClosedEvent beforeCloseEvent;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public IPageCache getCache() {
        return cache;
    }

    public void setCache(IPageCache cache) {
        this.cache = cache;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public BeforeDoOperationEventArgs getBeforeDoOperationEventArgs() {
        return beforeDoOperationEventArgs;
    }

    public void setBeforeDoOperationEventArgs(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        this.beforeDoOperationEventArgs = beforeDoOperationEventArgs;
    }

    public AfterDoOperationEventArgs getAfterDoOperationEventArgs() {
        return afterDoOperationEventArgs;
    }

    public void setAfterDoOperationEventArgs(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        this.afterDoOperationEventArgs = afterDoOperationEventArgs;
    }

    public PropertyChangedArgs getPropertyChangeArgs() {
        return propertyChangeArgs;
    }

    public void setPropertyChangeArgs(PropertyChangedArgs propertyChangeArgs) {
        this.propertyChangeArgs = propertyChangeArgs;
    }

    public BeforeClosedEvent getBeforeCloseEvent() {
        return beforeCloseEvent;
    }

    public void setBeforeCloseEvent(BeforeClosedEvent beforeCloseEvent) {
        this.beforeCloseEvent = beforeCloseEvent;
    }
}
