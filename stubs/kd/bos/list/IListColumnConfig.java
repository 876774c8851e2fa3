/* Stands in for the host's kd.bos.list.IListColumnConfig: the key a list column shows. */
package kd.bos.list;

public interface IListColumnConfig {
    String getListFieldKey();
}
