/* Stands in for the host's kd.bos.ext.hr.metadata.prop.MulQueryProp: a field property class, only its place in the property class tree. */
package kd.bos.ext.hr.metadata.prop;

public class MulQueryProp extends kd.bos.entity.property.MulBasedataProp {
    private static final long serialVersionUID = 1L;
}
