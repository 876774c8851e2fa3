/* Stands in for the host's kd.bos.metadata.form.control.AttachmentPanelAp: an attachment panel in form metadata. */
package kd.bos.metadata.form.control;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp<AttachmentPanel> {
    public AttachmentPanelAp(String key) {
        setKey(key);
    }
}
