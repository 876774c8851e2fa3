/* Stands in for the host's kd.bos.metadata.form.ControlAp: the layout element of a control in form metadata. */
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractElement;

public class ControlAp<T> extends AbstractElement {
}
