/* Stands in for the host's kd.bos.dataentity.metadata.IMetadata: a named piece of metadata. */
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
