/*
 * Mutable state shared by question handlers during one form event. It holds the view, side, bill,
 * parameters and whichever event arguments apply, plus a success flag and a message builder that
 * handlers update.
 */
package kd.scm.pds.common.question;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;

/**
 * 供应商沟通处理上下文
 */
public class PdsQuestionContext {

    private IFormView view;

    /**
     * "1" purchaser side, "2" supplier side.
     */
    private String origin;

    /**
     * Once false, the facade runs no further handler.
     */
    private boolean isSucced = true;

    /**
     * One builder is shared by every handler in a run, so handlers append to it rather than
     * replace its text; there is no setter.
     */
    private StringBuilder message = new StringBuilder();

    /**
     * The bill the handlers read; it is set by the caller, not loaded here.
     */
    private DynamicObject billObj;

    private Map<String, Object> paramMap;

    private String entityId;

    /**
     * The event argument fields start null and are filled only through their setters; fields for
     * other events stay null unless set.
     */
    private BeforeF7SelectEvent beforeF7Evt;

    private BeforeDoOperationEventArgs beforeOpArgs;

    private AfterDoOperationEventArgs afterOpArgs;

    private PropertyChangedArgs proChgArgs;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Takes "1" or "2"; any other value is stored as given.
     */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public boolean isSucced() {
        return isSucced;
    }

    public void setSucced(boolean isSucced) {
        this.isSucced = isSucced;
    }

    public StringBuilder getMessage() {
        return message;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setBeforeF7Evt(BeforeF7SelectEvent beforeF7Evt) {
        this.beforeF7Evt = beforeF7Evt;
    }

    public void setBeforeOpArgs(BeforeDoOperationEventArgs beforeOpArgs) {
        this.beforeOpArgs = beforeOpArgs;
    }

    public void setAfterOpArgs(AfterDoOperationEventArgs afterOpArgs) {
        this.afterOpArgs = afterOpArgs;
    }

    public void setProChgArgs(PropertyChangedArgs proChgArgs) {
        this.proChgArgs = proChgArgs;
    }
}
