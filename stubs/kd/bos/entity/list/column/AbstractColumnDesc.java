/* Stands in for the host's kd.bos.entity.list.column.AbstractColumnDesc: the description of a list column while its cells are packed. */
package kd.bos.entity.list.column;

public class AbstractColumnDesc {
    private final String fieldKey;

    public AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
