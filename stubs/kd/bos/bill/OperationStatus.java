/* Stands in for the host's kd.bos.bill.OperationStatus: the status a form is open in. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
