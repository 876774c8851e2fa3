/* Stands in for the host's kd.bos.ext.hr.entity.property.HisModelBasedataProp: a field property class, only its place in the property class tree. */
package kd.bos.ext.hr.entity.property;

public class HisModelBasedataProp extends kd.bos.entity.property.BasedataProp {
    private static final long serialVersionUID = 1L;
}
