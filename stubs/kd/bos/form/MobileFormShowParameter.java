/* Stands in for the host's kd.bos.form.MobileFormShowParameter: what a mobile form is opened with. */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;
}
