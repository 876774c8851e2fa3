/* Stands in for the host's kd.bos.dataentity.metadata.IDataEntityType: the type of a data entity. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType extends IMetadata {
}
