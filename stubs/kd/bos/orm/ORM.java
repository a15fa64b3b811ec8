// Stand-in for the platform (kd.bos): gives new objects (and their rows) their ids before they are saved.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public void setPrimaryKey(DynamicObject obj) {
        Store.get().assignIds(obj);
    }
}
