/* Stands in for the host's kd.bos.metadata.form.control.AttachmentPanelAp: the metadata of an attachment panel. */
package kd.bos.metadata.form.control;

public class AttachmentPanelAp {
}
