/* Stands in for the host's kd.bos.dataentity.metadata.IDataEntityProperty: a named property that reads and writes its value on a data entity. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    Class<?> getPropertyType();
}
