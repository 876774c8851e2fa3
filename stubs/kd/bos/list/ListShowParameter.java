/* Stands in for the host's kd.bos.list.ListShowParameter: what a list (or a base-data selection list) is opened with. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;
}
