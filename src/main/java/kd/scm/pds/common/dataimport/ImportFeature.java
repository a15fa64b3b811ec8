package kd.scm.pds.common.dataimport;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>导入新追加的动态方法</p>
 */
public interface ImportFeature {


    /**
     * 保存实体数据
     *
     * @param object 需要保存的实体数据
     * @param isNew
     * @param param  参数项
     */
    void save(DynamicObject object, boolean isNew, Map<String, Object> param);


    /**
     * 保存后操作
     *
     * @param object
     */
    void afterSave(List<DynamicObject> object);

}
