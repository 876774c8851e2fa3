/* Stands in for the host's kd.bos.entity.BillEntityType: the type of a bill or base-data entity, whose properties are found by name. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BillEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;

    public BillEntityType(String name) {
        super(name);
    }

    public IDataEntityProperty findProperty(String name) {
        return getProperties().get(name);
    }
}
