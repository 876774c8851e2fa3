/* Stands in for the host's kd.bos.entity.property.IFieldHandle: a field that carries its default values. */
package kd.bos.entity.property;

public interface IFieldHandle {
    Object getDefValue();

    FieldDefValue getDefValue2();
}
