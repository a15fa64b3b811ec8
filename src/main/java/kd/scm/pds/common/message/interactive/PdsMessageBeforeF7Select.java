/*
 * Limits the choices offered when an F7 selector opens on the message bill. process reads the
 * clicked field's name and the list parameters from the before-F7 event. For the supplier field,
 * it allows only suppliers already in the supplier entry. For any field whose name equals a
 * business type joined to a template type, it filters templates by source bill type, letter type,
 * enabled flag and project scope. Both steps write the filter of the same ListShowParameter, so
 * when both match, the template filter replaces the supplier one.
 */
package kd.scm.pds.common.message.interactive;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.constant.PdsMessageConstant;
import kd.scm.pds.common.message.IPdsMessageInteractive;
import kd.scm.pds.common.message.PdsMessageContext;
import kd.scm.pds.common.message.PdsMessageUtils;
import kd.scm.pds.common.util.PdsDocTplUtil;

/**
 * 处理 点击F7事件
 *
 */
public class PdsMessageBeforeF7Select implements IPdsMessageInteractive {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsMessageContext context) {
        String fieldKey = context.getBeforef7evt().getProperty().getName();
        
        ListShowParameter showParameter = (ListShowParameter) context.getBeforef7evt()
                .getFormShowParameter();
        // 点供应商F7
        if ("supplier".equals(fieldKey)) {
            supplierBeforeF7Select(context.getBillObj(), showParameter);
        }
        // 点单据模板F7
        tplBeforeF7Select(context.getBillObj(), showParameter, fieldKey);
    }

    /**
     * Builds candidate field names by joining each business type of the bill with each template
     * type, and acts only on the first name equal to fieldKey.
     */
    protected void tplBeforeF7Select(DynamicObject billObj, ListShowParameter showParameter,
            String fieldKey) {
        // 获取业务类型
        String[] bizTypes = PdsMessageUtils.getBizTypes(billObj);
        
        // Without business types no template field can be recognised, so the list keeps whatever
        // filter it already had.
        if(null == bizTypes) {
            return;
        }
        
        for (String bizType : bizTypes) {
            String letterType = PdsMessageConstant.BIZTYPE_LETTERTYPE_MAP().get(bizType);
            
            // 处理各类模板字段
            for (String tplType : PdsMessageConstant.TPL_TYPES()) {
                String tplName = bizType + tplType;
                
                if (fieldKey.equals(tplName)) {
                    QFilter tplFilter = new QFilter("biznode.bizobject", "=",
                            billObj.get("srcbilltype"));
                    
                    // The letter type condition is added only when the business type has a mapped
                    // letter type; otherwise templates of every letter type for the source bill
                    // type are listed.
                    if(null != letterType) {
                        tplFilter.and("letterstype", "=", letterType);
                    }
                    
                    tplFilter.and("enable", "=", "1");
                    
                    // 模板适用范围
                    QFilter scopeFilter = PdsDocTplUtil.getTplScopeFilter(billObj.getDynamicObject("project"));
                    
                    // A null scope filter leaves the templates unrestricted by project.
                    if(null != scopeFilter) {
                        tplFilter.and(scopeFilter);
                    }
                    
                    // Default templates come first, then the most recently updated, then by
                    // number.
                    String orderBy = "isdefault desc, lastupdatetime desc, number";
                    
                    showParameter.getListFilterParameter().setFilter(tplFilter);
                    showParameter.getListFilterParameter().setOrderBy(orderBy);
                    
                    // Returning here stops the scan, so later business types are never checked
                    // once a field name has matched.
                    return;
                }
            }
        }
    }
        
    protected void supplierBeforeF7Select(DynamicObject billObj, ListShowParameter showParameter) {
        // 供应商只能选供应商分录中已有的供应商
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("supplierentry");
        
        // Collecting into a set removes duplicate suppliers, so a supplier on several rows appears
        // once in the in-list.
        Set<Long> supplierIds = rows.stream().map(e -> e.getLong("supplier.id"))
                .collect(Collectors.toSet());
        
        QFilter treeFilter = new QFilter("id", "in", supplierIds);
        
        showParameter.getListFilterParameter().setFilter(treeFilter);
    }

}
