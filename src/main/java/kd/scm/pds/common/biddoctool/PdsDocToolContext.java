/*
 * Carries a form view and either an F7-select event or a before-operation event to
 * IPdsDocToolHandler plugins, which report back through a success flag and a message.
 */
package kd.scm.pds.common.biddoctool;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;

/**
 * 标书编制工具上下文
 */
public class PdsDocToolContext {

    private IFormView view;

    /**
     * Null until the caller sets it, so a handler should check it before reading the event.
     */
    private BeforeF7SelectEvent beforef7evt;

    private BeforeDoOperationEventArgs beforeDoOperationArgs;

    /**
     * Starts true, so the outcome counts as success unless a handler calls setSucced(false).
     */
    private boolean isSucced = true;

    /**
     * Null until a handler sets it.
     */
    private String message;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public BeforeF7SelectEvent getBeforef7evt() {
        return beforef7evt;
    }

    public void setBeforef7evt(BeforeF7SelectEvent beforef7evt) {
        this.beforef7evt = beforef7evt;
    }

    public BeforeDoOperationEventArgs getBeforeDoOperationArgs() {
        return beforeDoOperationArgs;
    }

    public void setBeforeDoOperationArgs(BeforeDoOperationEventArgs beforeDoOperationArgs) {
        this.beforeDoOperationArgs = beforeDoOperationArgs;
    }

    public boolean isSucced() {
        return isSucced;
    }

    public void setSucced(boolean isSucced) {
        this.isSucced = isSucced;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
