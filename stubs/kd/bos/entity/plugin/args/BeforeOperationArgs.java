// Stand-in for the platform (kd.bos): BeforeOperationArgs, given to operation plug-ins before the transaction; cancel stops it.
package kd.bos.entity.plugin.args;

public class BeforeOperationArgs {

    private boolean cancel;
    private String cancelMessage;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
