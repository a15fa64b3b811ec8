// Stand-in for the platform (kd.bos): CloseCallBack, which plug-in of the parent hears a child close.
package kd.bos.form;

public class CloseCallBack {

    private final String className;
    private final String actionId;

    /**
     * @param className class name (full or simple) of the parent's plug-in that gets closedCallBack;
     *                  null for every plug-in of the parent
     */
    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
