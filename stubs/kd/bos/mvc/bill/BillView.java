// Stand-in for the platform (kd.bos): BillView, the view of an open bill (or basedata) form.
package kd.bos.mvc.bill;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import standin.form.FormView;

public class BillView extends FormView {

    private BillOperationStatus billStatus;

    public BillView(FormShowParameter showParameter, FormView parent) {
        super(showParameter, parent);
        if (showParameter instanceof BillShowParameter) {
            billStatus = ((BillShowParameter) showParameter).getBillStatus();
        }
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    /** The bill's state on the form; VIEW also makes the form read-only, the others editable. */
    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
        getFormShowParameter().setStatus(billStatus == BillOperationStatus.VIEW ? OperationStatus.VIEW
                : billStatus == BillOperationStatus.ADDNEW ? OperationStatus.ADDNEW : OperationStatus.EDIT);
    }
}
