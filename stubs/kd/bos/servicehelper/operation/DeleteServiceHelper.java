// Stand-in for the platform (kd.bos): deletes stored rows.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Query;
import standin.Store;

public class DeleteServiceHelper {
    /** Deletes the rows that match; returns how many were deleted. */
    public static int delete(String entity, QFilter[] filters) {
        int n = 0;
        for (DynamicObject obj : Query.load(entity, filters, null)) {
            if (Store.get().delete(entity, obj.getPkValue())) {
                n++;
            }
        }
        return n;
    }
}
