package kd.scm.pds.common.change;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据校验事件
 */
public class ValidateEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The object being validated; services read its "id" and "project.id".
     */
    private DynamicObject obj;

    /**
     * Shared by the services of one run, e.g. as a cache of loaded objects.
     */
    private Map<String, Object> params = new HashMap<>(8);

    public DynamicObject getObj() {
        return obj;
    }

    public void setObj(DynamicObject obj) {
        this.obj = obj;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
