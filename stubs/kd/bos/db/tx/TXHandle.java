/*
 * Stands in for the host's kd.bos.db.tx.TXHandle: a transaction scope, closed at the end of a
 * try-with-resources block. The stand-in store is not transactional: the handle only keeps whether
 * the scope was marked for rollback.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public void setRollback(boolean rollback) {
        this.rollback = rollback;
    }

    @Override
    public void close() {
    }
}
