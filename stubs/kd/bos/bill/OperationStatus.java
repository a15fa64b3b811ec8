// Stand-in for the platform (kd.bos): OperationStatus, the edit state a form is in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
