/* Stands in for the host's kd.bos.entity.property.CurrencyProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public CurrencyProp() {
    }

    public CurrencyProp(String name) {
        super(name, null);
    }
}
