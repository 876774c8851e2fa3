/* Stands in for the host's kd.bos.form.ShowType: where a shown form opens. */
package kd.bos.form;

public enum ShowType {
    Default, Modal, MainNewTabPage, NewTabPage, Floating, InContainer, NonModal
}
