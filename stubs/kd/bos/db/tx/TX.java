// Stand-in for the platform (kd.bos): starts a transaction over the in-memory store.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
