/*
 * Contract for one check run by DataValidateFactory. It mirrors IDataHandleService: project and
 * component objects are loaded once and cached in the shared event's params map. Validators that
 * use these helpers within one run therefore see the same instances.
 */
package kd.scm.pds.common.change;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 数据校验接口
 *
 */
public interface IDataValidateService extends Serializable {

    ValidateResult validate(ValidateEvent validateEvent);

    /**
     * 获取项目对象
     *
     * @param validateEvent - 事件参数
     * @param entityName    - 项目实体标识
     * @return 项目对象
     */
    default DynamicObject getProjectObj(ValidateEvent validateEvent, String entityName) {
        // A null cached value counts as missing, so a lookup that stored null is loaded again on
        // the next call.
        Object obj = validateEvent.getParams().get(entityName);
        if (null != obj) {
            return (DynamicObject) obj;
        }
        long projectId = validateEvent.getObj().getLong("project.id");
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, entityName);
        validateEvent.getParams().put(entityName, projectObj);
        return projectObj;
    }

    /**
     * 获取构件对象
     *
     * @param validateEvent - 事件参数
     * @param compKey       - 构件标识
     * @return 构件对象
     */
    default DynamicObject getCompObj(ValidateEvent validateEvent, String compKey) {
        Object obj = validateEvent.getParams().get(compKey);
        if (null != obj) {
            return (DynamicObject) obj;
        }
        DynamicObject compObj = TemplateUtil.getComponentData(validateEvent.getObj().getString("id"), compKey);
        validateEvent.getParams().put(compKey, compObj);
        return compObj;
    }

    /**
     * 获取未成功结果
     *
     * @param result  - 结果变量
     * @param message - 错误消息
     * @return 错误结果
     */
    default ValidateResult getUnSuccedResult(ValidateResult result, String message) {
        // Marks the given result failed, passes it the message and returns that same object, so a
        // validator can end with return getUnSuccedResult(result, msg).
        result.setSuccess(false);
        result.setMessage(message);
        return result;
    }
}
