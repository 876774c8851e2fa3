/* Stands in for the host's kd.bos.db.tx.TX: opens transaction scopes on the stand-in store (see TXHandle). */
package kd.bos.db.tx;

public class TX {
    private TX() {
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
