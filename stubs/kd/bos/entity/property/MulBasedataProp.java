/* Stands in for the host's kd.bos.entity.property.MulBasedataProp: a multi-select base-data field, a collection property. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty {
    private static final long serialVersionUID = 1L;

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name) {
        super(name);
    }
}
