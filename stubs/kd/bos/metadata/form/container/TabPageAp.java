/* Stands in for the host's kd.bos.metadata.form.container.TabPageAp: the layout metadata of one tab page. */
package kd.bos.metadata.form.container;

public class TabPageAp extends ContainerAp<Object> {
}
