/*
 * Reacts to field value changes on the message bill. process passes the changed field's name to
 * two handlers in turn. A business type's send-type field resets visibility, sets that type's
 * template from the new value, and redraws the document content. A business type's portal-template
 * field only redraws the content. The publisher and copy-people fields are handled in
 * otherPropertyChange.
 */
package kd.scm.pds.common.message.interactive;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.scm.pds.common.constant.PdsMessageConstant;
import kd.scm.pds.common.message.IPdsMessageInteractive;
import kd.scm.pds.common.message.PdsMessageContext;
import kd.scm.pds.common.message.PdsMessageFacade;
import kd.scm.pds.common.message.PdsMessageUtils;

/**
 * 处理属性值改变事件
 *
 */
public class PdsMessagePropertyChange implements IPdsMessageInteractive {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsMessageContext context) {
        String key = context.getPropertyArgs().getProperty().getName();
        
        sendTypeChange(context, key);
        
        otherPropertyChange(context, key);
    }

    /**
     * Walks the business types and handles only the first whose send-type or portal-template field
     * name equals key.
     */
    protected void sendTypeChange(PdsMessageContext context, String key) {
        // 发送方式，发送方式内容变更
        for (String bizType : PdsMessageConstant.BIZ_TYPES()) {
            String sendType = bizType + "sendtype";
            
            if (key.equals(sendType)) {
                ChangeData[] data = context.getPropertyArgs().getChangeSet();
                // Only the first change entry is read, so the change set must hold at least one
                // entry.
                ChangeData val = data[0];
                // A null new value becomes an empty string, so setTplValue always receives a
                // string.
                String newVal = (val.getNewValue() == null) ? "" : String.valueOf(val.getNewValue());
                
                // 判断该展示什么值
                PdsMessageFacade.initVisible(context);
                
                // 设置发送方式模板值
                PdsMessageFacade.setTplValue(context, bizType, newVal);
                
                // 处理文档内容
                PdsMessageFacade.showDocContent(context);
                
                return;
            }
            
            String tpl = bizType + "portaltpl";
            
            if(key.equals(tpl)) {
                PdsMessageFacade.showDocContent(context);
                return;
            }
        }

    }

    /**
     * Keys other than publisher and copypeople fall through with no action, including keys already
     * handled by sendTypeChange.
     */
    protected void otherPropertyChange(PdsMessageContext context, String key) {
        // 拟稿人改变
        switch (key) {
        case "publisher":
            PdsMessageUtils.updatePublisher(context);
            break;
        case "copypeople":
            PdsMessageFacade.showDocContent(context);
            break;
        }
    }

}
