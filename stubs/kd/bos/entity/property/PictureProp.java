/* Stands in for the host's kd.bos.entity.property.PictureProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public PictureProp() {
    }

    public PictureProp(String name) {
        super(name, Object.class);
    }
}
