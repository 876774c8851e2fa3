/* Stands in for the host's kd.bos.entity.property.FieldDefValue: the configured default of a field. */
package kd.bos.entity.property;

import java.io.Serializable;

public class FieldDefValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Object value;

    public FieldDefValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
