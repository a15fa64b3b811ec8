// Stand-in for the platform (kd.bos): copies data objects.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class OrmUtils {
    /** A deep copy of the object and its rows; with clearPrimaryKey the copy and its rows get no ids. */
    public static Object clone(DynamicObject obj, boolean onlyDbProperty, boolean clearPrimaryKey) {
        DynamicObject copy = Store.copy(obj);
        if (clearPrimaryKey) {
            Store.clearIds(copy);
        }
        return copy;
    }
}
