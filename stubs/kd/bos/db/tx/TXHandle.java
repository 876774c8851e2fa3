/*
 * Stands in for the host's kd.bos.db.tx.TXHandle: a new transaction scope, closed at the end of a
 * try-with-resources block. Its store writes stand at the close, or are undone there when the scope
 * was marked for rollback.
 */
package kd.bos.db.tx;

import kd.bos.orm.ORM;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    TXHandle() {
        ORM.beginScope();
    }

    public void markRollback() {
        rollback = true;
    }

    public void setRollback(boolean rollback) {
        this.rollback = rollback;
    }

    @Override
    public void close() {
        ORM.endScope(rollback);
    }
}
