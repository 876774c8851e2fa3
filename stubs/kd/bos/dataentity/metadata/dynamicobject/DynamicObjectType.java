/*
 * Stands in for the host's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: a named
 * entity (or entry) type holding its properties in declaration order. A driver builds one with
 * addProperty; the entity types proper are MainEntityType and registered in EntityMetadataCache.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The number of the entity this type extends; the stand-in's types extend none, so their own name. */
    public String getExtendName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        IDataEntityProperty property = properties.get(propertyName);
        return property instanceof DynamicProperty ? (DynamicProperty) property : null;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    /** Adds a property (replacing one of the same name) and returns this type for chaining. */
    public DynamicObjectType addProperty(DynamicProperty property) {
        properties.removeIf(p -> p.getName().equals(property.getName()));
        property.setParent(this);
        properties.add(property);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }

    /** The fields of the type (its properties but the id and the plain "<name>_id" companions of base-data fields), by name. */
    public java.util.Map<String, IDataEntityProperty> getAllFields() {
        java.util.Map<String, IDataEntityProperty> fields = new java.util.LinkedHashMap<>();
        properties.stream().filter(p -> !"id".equals(p.getName()) && !(p.getClass() == DynamicProperty.class && p.getName().endsWith("_id")))
                .forEach(p -> fields.put(p.getName(), p));
        return fields;
    }
}
