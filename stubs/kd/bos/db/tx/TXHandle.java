// Stand-in for the platform (kd.bos): a transaction; marked for rollback, closing it undoes its changes to the store.
package kd.bos.db.tx;

import standin.Store;

public class TXHandle implements AutoCloseable {
    private final Store.Tx tx = Store.get().begin(true);
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        Store.get().end(tx, rollback);
    }
}
