/* Stands in for the host's kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty: a property holding a collection of rows. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicCollectionProperty extends DynamicProperty {
    private static final long serialVersionUID = 1L;

    public DynamicCollectionProperty() {
        super(null, DynamicObjectCollection.class);
    }

    public DynamicCollectionProperty(String name) {
        super(name, DynamicObjectCollection.class);
    }
}
