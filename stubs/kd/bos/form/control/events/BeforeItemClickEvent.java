/* Stands in for the host's kd.bos.form.control.events.BeforeItemClickEvent: a toolbar item click, with its operation key, that a plug-in may cancel. */
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends BeforeClickEvent {
    private static final long serialVersionUID = 1L;
    private final String operationKey;

    public BeforeItemClickEvent(Object source, String operationKey) {
        super(source);
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
