/* Stands in for the host's kd.bos.ext.hr.metadata.prop.QueryProp: a field property class, only its place in the property class tree. */
package kd.bos.ext.hr.metadata.prop;

public class QueryProp extends kd.bos.entity.property.BasedataProp {
    private static final long serialVersionUID = 1L;
}
