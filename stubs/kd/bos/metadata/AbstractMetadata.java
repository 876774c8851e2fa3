/* Stands in for the host's kd.bos.metadata.AbstractMetadata: the base of runtime metadata. */
package kd.bos.metadata;

public abstract class AbstractMetadata {
}
