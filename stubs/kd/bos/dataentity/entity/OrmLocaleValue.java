/* Stands in for the host's kd.bos.dataentity.entity.OrmLocaleValue: the stored value of a multi-language field. */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
