/* Stands in for the host's kd.bos.list.IListColumn: a list column, which may be pinned. */
package kd.bos.list;

public interface IListColumn extends IListColumnConfig {
    void setFixed(boolean fixed);
}
