/* Stands in for the host's kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection: the rows of a multi-select base-data field (each with fbasedataid). */
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;
}
