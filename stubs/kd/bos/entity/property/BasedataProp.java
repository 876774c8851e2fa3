/*
 * Stands in for the host's kd.bos.entity.property.BasedataProp: a reference to a row of another
 * entity. The value is the referenced DynamicObject or its raw id; getRefIdProp reads the id
 * either way (the companion "<name>_id").
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends FieldProp {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;

    public BasedataProp() {
    }

    public BasedataProp(String name, String baseEntityId) {
        super(name, Object.class);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicProperty getRefIdProp() {
        return new DynamicProperty(getName() + "_id", Long.class);
    }

    /** The type of the referenced entity. */
    public DynamicObjectType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }
}
