/* Stands in for the host's kd.bos.form.control.events.ItemClickListener: listens to toolbar and menu item clicks. */
package kd.bos.form.control.events;

public interface ItemClickListener {
}
