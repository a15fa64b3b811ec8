// Stand-in for the platform (kd.bos): BillOperationStatus, the state a bill is opened in.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}
