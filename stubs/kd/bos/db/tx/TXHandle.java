// Stand-in for the platform (kd.bos): a transaction; marked for rollback, closing it puts the store back.
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class TXHandle implements AutoCloseable {
    private final Map<String, Map<Object, DynamicObject>> before = Store.get().snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.get().restore(before);
        }
    }
}
