// Stand-in for the platform (kd.bos): OperationServiceHelper, runs an entity's operation without a form.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.form.Operations;

public class OperationServiceHelper {

    /** Runs the operation (its declared operation plug-ins and validators) on the objects. */
    public static OperationResult executeOperate(String operateKey, String entityId, DynamicObject[] dataEntities,
            OperateOption option) {
        return Operations.execute(operateKey, entityId, dataEntities, option);
    }

    /** Runs the operation on the stored objects with those pks. */
    public static OperationResult executeOperate(String operateKey, String entityId, Object[] pks, OperateOption option) {
        return Operations.execute(operateKey, entityId, pks, option);
    }
}
