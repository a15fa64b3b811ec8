// Stand-in for the platform (kd.bos): saves objects into the in-memory store (new rows get ids).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Store;

public class SaveServiceHelper {
    /** Saves the objects as they are (no operation plug-ins run) and returns them with their ids. */
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.get().save(obj);
        }
        return objs;
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }

    /** Runs the entity's "save" operation (with its operation plug-ins) on the objects. */
    public static OperationResult saveOperate(String entity, DynamicObject[] objs, OperateOption option) {
        return OperationServiceHelper.executeOperate("save", entity, objs, option);
    }
}
