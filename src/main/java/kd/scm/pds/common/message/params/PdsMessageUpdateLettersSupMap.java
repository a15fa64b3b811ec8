/*
 * Renders the portal letter for each selected supplier and stores it in the context's per-supplier
 * parameter map. It maps the context's letter type to a business type and loads the source bill.
 * It then visits each supplier row marked issend whose map entry has the same letter type. For a
 * portal send type, it rebuilds the portal template's content through the facade, sets it on the
 * template, renders it with a notice plugin against the source bill, and restores the template.
 * The result and the title are written into that supplier's existing map, so suppliers absent from
 * the map get nothing.
 */
package kd.scm.pds.common.message.params;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.constant.PdsMessageConstant;
import kd.scm.pds.common.message.IPdsMessageParams;
import kd.scm.pds.common.message.PdsMessageContext;
import kd.scm.pds.common.message.PdsMessageFacade;
import kd.scm.pds.common.message.PdsMessageUtils;
import kd.scm.pds.common.noticetpl.IPdsNoticeInterface;
import kd.scm.pds.common.noticetpl.PdsNoticeTplContext;
import kd.scm.pds.common.noticetpl.PdsNoticeTplFactory;
import kd.scm.pds.common.util.PdsNoticeContentUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 更新信件类型的参数参数
 *
 */
public class PdsMessageUpdateLettersSupMap implements IPdsMessageParams {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsMessageContext context) {
        updateLettersSupMap(context);
    }
    
 // letterType -> biztype
    private void updateLettersSupMap(PdsMessageContext context) {
        Map<Long, Map<String, Object>> lettersSupMap = context.getLettersSupMap();
        String lettersType = context.getLettersType();
        String msgType = context.getSendType();
        String bizType = PdsMessageConstant.LETTERTYPE_BIZTYPE_MAP().get(lettersType);
        // The send type is a comma-separated list, for example "portal,x" gives two entries, and
        // only "portal" produces content.
        String[] msgTypes = msgType.split(",");
        
        IDataModel model = context.getView().getModel();
        
        String srcBillId = context.getBillObj().getString("srcbillid");
        String srcBillType = PdsMessageUtils.getSrcBillType(context.getBillObj());
        
        // Without a source bill id and type the source bill cannot be loaded, so every supplier's
        // map is left unchanged.
        if(StringUtils.isBlank(srcBillId) || StringUtils.isBlank(srcBillType)) {
            return;
        }
        
        DynamicObject srcBillObj = BusinessDataServiceHelper.loadSingle(srcBillId, srcBillType);
        
        // The title is read once from the business type's title field and shared by every
        // supplier.
        Object title = model.getValue(bizType + "title");
        
        DynamicObjectCollection supplierColls = model
                .getEntryEntity("supplierentry");
        
        for (DynamicObject supplierRow : supplierColls) {
            // 选中
			if (!supplierRow.getBoolean("issend")) {
				continue;
			}
            
            DynamicObject supplier = supplierRow.getDynamicObject("supplier");
            
            long supplierId = supplier.getLong("id");
            
            Map<String, Object> params = lettersSupMap.get(supplierId);
            
            if (null == params) {
                continue;
            }
            
            Object currLettersType = params.get("letterstype");
            
            // 信件类型匹配
            if (!(null == currLettersType
                    || !lettersType.equals(currLettersType.toString()))) {
                // This map carries the supplier and letter type into the notice plugin, which can
                // use them while rendering content.
                Map<String, Object> paramMap = new HashMap<>(2);
                
                paramMap.put("supplier", supplier);
                paramMap.put("letterstype", currLettersType);
                
                // Created once per supplier and reused for every send type of that supplier.
                Map<String, Object> rebuildParamMap = new HashMap<>(2);
                
                // 保存模板
                for (String type : msgTypes) {
                    DynamicObject tpl = null;
                    String content = "";
                    String rebuidContent = "";
                    switch (type) {
                        case "portal": 
                            tpl = (DynamicObject) model.getValue(bizType + "portaltpl");
                            content = tpl.getString("content");
                            
                            // rebuidContent leaves its result in the context, which the next step
                            // reads back, so these two calls must stay in this order.
                            PdsMessageFacade.rebuidContent(context, rebuildParamMap, content, supplier);
                            
                            rebuidContent = context.getRebuidContent();
                            
                            rebuidContent = PdsNoticeContentUtil.updateContentTplKey(rebuidContent, srcBillType);
                            
                            // getContent reads the content from the template object, so the
                            // rebuilt text is placed there first.
                            tpl.set("content", rebuidContent);
                            
                            rebuidContent = getContent(srcBillObj, tpl, paramMap);
                            
                            // Restoring the original content keeps the next supplier from starting
                            // from this supplier's rendered text.
                            tpl.set("content", content);
                            
                            params.put("portalcontent", rebuidContent);
                            params.put("portaltitle", title);
                            
                            break;
                            
                        default:
                            break;
                    }
                } 
            }
               
        }
    }
    
    /**
     * Wraps the template and source bill in a notice context keyed by the source bill's entity
     * name. It then asks the factory for a plugin, which returns the decorated content.
     */
    private String getContent(DynamicObject srcBillObj, DynamicObject tpl,
            Map<String, Object> paramMap) {
        PdsNoticeTplContext noticeContext = new PdsNoticeTplContext(tpl, srcBillObj);

        noticeContext.setEntityKey(srcBillObj.getDynamicObjectType().getName());
        noticeContext.setContentTpl(tpl.getString("content"));

        noticeContext.setParamMap(paramMap);

        IPdsNoticeInterface pdsNoticePlugin = PdsNoticeTplFactory
                .getPdsNoticePluginInstance(noticeContext);

        String contents = pdsNoticePlugin.decorateContent(noticeContext);

        return contents;
    }
}
