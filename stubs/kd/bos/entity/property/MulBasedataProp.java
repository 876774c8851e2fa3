/* Stands in for the host's kd.bos.entity.property.MulBasedataProp: a multi-select base-data field, a collection property kept as rows whose fbasedataid references the base data. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends EntryProp {
    private static final long serialVersionUID = 1L;

    public MulBasedataProp() {
        this(null, null);
    }

    public MulBasedataProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }
}
