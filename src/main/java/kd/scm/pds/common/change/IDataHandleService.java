/*
 * Contract for one step run by DataHandleFactory. Implementations return a HandleResult for the
 * shared HandleEvent. The default helpers load the project and component objects once and keep
 * them in the event's params map, so later steps in the same chain reuse them.
 */
package kd.scm.pds.common.change;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 数据处理接口
 *
 */
public interface IDataHandleService extends Serializable {

    HandleResult handle(HandleEvent handleEvent);

    /**
     * 记录操作日志
     *
     * @param handleEvent 事件对象
     */
    default void handleLog(HandleEvent handleEvent) {
    }

    /**
     * 获取项目对象
     *
     * @param handleEvent - 事件参数
     * @param entityName  - 项目实体标识
     * @return 项目对象
     */
    default DynamicObject getProjectObj(HandleEvent handleEvent, String entityName) {
        // The params map is keyed by entity name; a cached non-null object is returned as is,
        // otherwise the project is loaded by the event object's project.id and stored.
        Object obj = handleEvent.getParams().get(entityName);
        if (null != obj) {
            return (DynamicObject) obj;
        }
        long projectId = handleEvent.getObj().getLong("project.id");
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, entityName);
        handleEvent.getParams().put(entityName, projectObj);
        return projectObj;
    }

    /**
     * 获取构件对象
     *
     * @param handleEvent - 事件参数
     * @param compKey     - 构件标识
     * @return 构件对象
     */
    default DynamicObject getCompObj(HandleEvent handleEvent, String compKey) {
        Object obj = handleEvent.getParams().get(compKey);
        if (null != obj) {
            return (DynamicObject) obj;
        }
        // Component data is looked up by the event object's id and the component key, then cached
        // under that key.
        String billId = handleEvent.getObj().getString("id");
        DynamicObject compObj = TemplateUtil.getComponentData(billId, compKey);
        handleEvent.getParams().put(compKey, compObj);
        return compObj;
    }

}
