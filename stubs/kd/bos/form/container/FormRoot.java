/* Stands in for the host's kd.bos.form.container.FormRoot: the root container of a form. */
package kd.bos.form.container;

public class FormRoot extends Container {
}
