/* Stands in for the host's kd.bos.entity.property.CityProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class CityProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public CityProp() {
    }

    public CityProp(String name) {
        super(name, null);
    }
}
