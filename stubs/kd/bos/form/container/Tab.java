/* Stands in for the host's kd.bos.form.container.Tab: a tab control, its pages as items. */
package kd.bos.form.container;

public class Tab extends Container {
}
