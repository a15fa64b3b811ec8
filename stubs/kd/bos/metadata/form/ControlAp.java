// Stand-in for the platform (kd.bos): a control of a form layout (design-time), built from the declaration.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/**
 * id is the control key; parentId is the key of the container it sits in (null at the top).
 * runtimeType is the simple class name of the runtime control (TextEdit, EntryGrid, Button...).
 */
public class ControlAp<T> {

    private static final String[] RUNTIME_PACKAGES = {"kd.bos.form.field", "kd.bos.form.control",
            "kd.bos.form.container"};

    private String id;
    private String key;
    private String parentId;
    private LocaleString name;
    private boolean hidden;
    private int visibleValue = 1;
    private String runtimeType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** 0 means the control is visible in no state. */
    public int getVisibleValue() {
        return visibleValue;
    }

    public void setVisibleValue(int visibleValue) {
        this.visibleValue = visibleValue;
    }

    public String getRuntimeType() {
        return runtimeType;
    }

    public void setRuntimeType(String runtimeType) {
        this.runtimeType = runtimeType;
    }

    /**
     * Creates the runtime control named by runtimeType (looked up in the form field, control and
     * container packages); a name with no such class gives the fallback control.
     */
    @SuppressWarnings("unchecked")
    public T buildRuntimeControl() {
        if (runtimeType != null) {
            for (String pkg : RUNTIME_PACKAGES) {
                Class<?> cls;
                try {
                    cls = Class.forName(pkg + "." + runtimeType);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                try {
                    return (T) cls.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create runtime control " + cls.getName(), e);
                }
            }
        }
        return (T) fallbackControl();
    }

    protected Object fallbackControl() {
        return new Control();
    }
}
