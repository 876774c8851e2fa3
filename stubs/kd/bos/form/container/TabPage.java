/* Stands in for the host's kd.bos.form.container.TabPage: one page of a tab control. */
package kd.bos.form.container;

public class TabPage extends Container {
}
