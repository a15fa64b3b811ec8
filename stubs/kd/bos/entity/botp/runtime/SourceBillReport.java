// Stand-in for the platform (kd.bos): the push report of one source bill.
package kd.bos.entity.botp.runtime;

public class SourceBillReport {

    private final String failMessage;

    public SourceBillReport(String failMessage) {
        this.failMessage = failMessage;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
