/* Stands in for the host's kd.bos.entity.property.TelephoneProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class TelephoneProp extends TextProp {
    private static final long serialVersionUID = 1L;

    public TelephoneProp() {
    }

    public TelephoneProp(String name) {
        super(name);
    }
}
