// Stand-in for the platform: runs an operation of an entity with its declared operation plug-ins and validators.
package standin.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import standin.Declarations;
import standin.Store;

/**
 * The operation's type is its declared "type" (else its key). save, submit, audit, unsubmit and
 * unaudit save the objects and set the bill status (submit "B", audit "C", unsubmit/unaudit "A",
 * save "A" when empty); delete deletes them; any other type only runs the plug-ins.
 */
public final class Operations {

    /** The declared operation of the entity (key, name, type, plugins), or null. */
    static JSONObject declaration(String entityId, String operateKey) {
        JSONObject decl = Declarations.get(entityId);
        JSONArray ops = decl == null ? null : decl.getJSONArray("operations");
        for (int i = 0; ops != null && i < ops.size(); i++) {
            if (operateKey.equals(ops.getJSONObject(i).getString("key"))) {
                return ops.getJSONObject(i);
            }
        }
        return null;
    }

    /** The declared type of the operation, else its key. */
    public static String typeOf(String entityId, String operateKey) {
        JSONObject op = declaration(entityId, operateKey);
        return op == null || op.getString("type") == null ? operateKey : op.getString("type");
    }

    static boolean savesData(String type) {
        return "save".equals(type) || statusOf(type) != null;
    }

    private static String statusOf(String type) {
        switch (type) {
            case "submit":
                return "B";
            case "audit":
                return "C";
            case "unsubmit":
            case "unaudit":
                return "A";
            default:
                return null;
        }
    }

    /** The stored objects with those pks; a pk with none stored adds an error to the result. */
    static DynamicObject[] load(String entityId, Object[] pks, OperationResult result) {
        List<DynamicObject> objs = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(pk, entityId);
            if (obj != null) {
                objs.add(obj);
            } else if (result != null) {
                result.addErrorInfo(new OperateErrorInfo(entityId + " " + pk + " is not stored"));
            }
        }
        return objs.toArray(new DynamicObject[0]);
    }

    /** Loads the objects by pk, then runs the operation on them. */
    public static OperationResult execute(String operateKey, String entityId, Object[] pks, OperateOption option) {
        OperationResult missing = new OperationResult();
        DynamicObject[] objs = load(entityId, pks, missing);
        OperationResult result = execute(operateKey, entityId, objs, option);
        for (int i = 0; i < missing.getAllErrorOrValidateInfo().size(); i++) {
            result.addErrorInfo(missing.getAllErrorOrValidateInfo().get(i));
        }
        return result;
    }

    /**
     * onPreparePropertys, onAddValidators and the validators (an object with an error is dropped;
     * unless option isStrict is "false", any error stops the operation), beforeExecuteOperationTransaction
     * (cancel stops it), then in one transaction (rolled back, with the error in the result, when
     * something throws) beginOperationTransaction, the operation itself, endOperationTransaction;
     * then afterExecuteOperationTransaction.
     */
    public static OperationResult execute(String operateKey, String entityId, DynamicObject[] objs, OperateOption option) {
        OperateOption opOption = option == null ? OperateOption.create() : option;
        JSONObject decl = declaration(entityId, operateKey);
        String type = typeOf(entityId, operateKey);
        Map<String, Object> operateMeta = new HashMap<>();
        operateMeta.put("key", operateKey);
        operateMeta.put("type", type);
        operateMeta.put("name", decl == null ? null : decl.get("name"));
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        JSONArray classNames = decl == null ? null : decl.getJSONArray("plugins");
        for (int i = 0; classNames != null && i < classNames.size(); i++) {
            AbstractOperationServicePlugIn plugin = Forms.newInstance(classNames.getString(i),
                    AbstractOperationServicePlugIn.class);
            plugin.initialize(EntityMetadataCache.getDataEntityType(entityId), operateMeta, opOption);
            plugins.add(plugin);
        }
        OperationResult result = new OperationResult();

        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        // The field keys that plug-ins add in onPreparePropertys are never read back in this stub,
        // so they do not change which properties the objects carry, unlike the platform, which
        // loads the fields named there into the operation's data.
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        plugins.forEach(p -> p.onAddValidators(addValidators));
        DynamicObject[] data = validate(addValidators.getValidators(), entityId, operateKey, opOption, objs, result);
        if (!result.isSuccess() && (data.length == 0 || !"false".equals(opOption.getVariableValue("isStrict")))) {
            return result;
        }

        BeforeOperationArgs before = new BeforeOperationArgs();
        plugins.forEach(p -> p.beforeExecuteOperationTransaction(before));
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            return result;
        }

        Store.Tx tx = Store.get().begin(false);
        List<Object> oldStatus = new ArrayList<>();
        try {
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operateKey, data);
            plugins.forEach(p -> p.beginOperationTransaction(begin));
            perform(type, entityId, data, oldStatus);
            EndOperationTransactionArgs end = new EndOperationTransactionArgs();
            plugins.forEach(p -> p.endOperationTransaction(end));
            Store.get().end(tx, false);
        } catch (RuntimeException e) {
            Store.get().end(tx, true);
            for (int i = 0; i < oldStatus.size(); i++) {
                data[i].set(statusField(data[i]), oldStatus.get(i));
            }
            result.addErrorInfo(new OperateErrorInfo(e.getMessage() != null ? e.getMessage() : e.toString()));
            return result;
        }
        for (DynamicObject obj : data) {
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        AfterOperationArgs after = new AfterOperationArgs(operateKey, data);
        plugins.forEach(p -> p.afterExecuteOperationTransaction(after));
        return result;
    }

    private static DynamicObject[] validate(List<AbstractValidator> validators, String entityId, String operateKey,
            OperateOption option, DynamicObject[] objs, OperationResult result) {
        ExtendedDataEntity[] extended = new ExtendedDataEntity[objs.length];
        for (int i = 0; i < objs.length; i++) {
            extended[i] = new ExtendedDataEntity(objs[i]);
        }
        List<DynamicObject> valid = new ArrayList<>(Arrays.asList(objs));
        for (AbstractValidator validator : validators) {
            validator.initialize(entityId, operateKey, option, extended);
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, List<String>> error : validator.getErrors().entrySet()) {
                valid.remove(error.getKey().getDataEntity());
                for (String message : error.getValue()) {
                    result.addErrorInfo(new OperateErrorInfo(message));
                }
            }
        }
        return valid.toArray(new DynamicObject[0]);
    }

    private static void perform(String type, String entityId, DynamicObject[] data, List<Object> oldStatus) {
        if ("delete".equals(type)) {
            List<Object> pks = new ArrayList<>();
            for (DynamicObject obj : data) {
                pks.add(obj.getPkValue());
            }
            DeleteServiceHelper.delete(entityId, new QFilter[] {new QFilter("id", "in", pks)});
            return;
        }
        if (!savesData(type)) {
            return;
        }
        for (DynamicObject obj : data) {
            String field = statusField(obj);
            Object old = obj.get(field);
            oldStatus.add(old);
            String status = statusOf(type);
            if (status != null) {
                obj.set(field, status);
            } else if (old == null || "".equals(old)) {
                obj.set(field, "A");
            }
        }
        SaveServiceHelper.save(data);
    }

    /** "billstatus", or "status" for an entity that declares only that (basedata). */
    private static String statusField(DynamicObject obj) {
        DynamicObjectType type = obj.getDataEntityType();
        return type.getProperty("billstatus") == null && type.getProperty("status") != null ? "status" : "billstatus";
    }
}
