/* Stands in for the host's kd.bos.ext.metadata.entity.property.I18nNameProp: a field property class, only its place in the property class tree. */
package kd.bos.ext.metadata.entity.property;

public class I18nNameProp extends kd.bos.entity.property.MuliLangTextProp {
    private static final long serialVersionUID = 1L;
}
