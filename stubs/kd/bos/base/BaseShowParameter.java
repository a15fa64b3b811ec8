// Stand-in for the platform (kd.bos): BaseShowParameter, opens one basedata row.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
