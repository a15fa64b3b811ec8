/*
 * Builds and sends message-center notices about a single bill, deletes notices, and triggers bill
 * operations that send messages. The two sendMessage overloads that take a title and content send
 * only when ApiConfigUtil.hasOldMsgConfig() is true, and otherwise return 0. sendOrderMessage
 * sends without that check. All three fill a task-type MessageInfo for one receiver with a
 * localized sender name and tag, the view operation, and the bill as business data. The remaining
 * methods pass straight through to MessageCenterServiceHelper or OperationServiceHelper.
 */
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.scm.common.util.ApiConfigUtil;

/**
 * desc: 发送消息工具类 <br>
 */
public class SendMessageUtils {
    private static final String ADM_MESSAGE_BASE = "adm_message_base";

    /**
     * Sends a task notice whose links open the bill form itself and returns the message center's
     * result. Without the old message configuration nothing is sent and 0 comes back.
     */
    public static long sendMessage(long userId, long pkValue, String billtype, String title, String content) {
        if (ApiConfigUtil.hasOldMsgConfig()) {
            MessageInfo message = new MessageInfo();
            message.setType("task");
            message.setTitle(title);
            ArrayList<Long> receivers = new ArrayList<>();
            receivers.add(userId);
            message.setUserIds(receivers);
            // The sender name and tag come from the scm-pds-common resource bundle; the Chinese
            // literals are only the fallback text.
            message.setSenderName(ResManager.loadKDString("系统", "SendMessageUtils_0", "scm-pds-common"));
            message.setEntityNumber(billtype);
            message.setOperation("view");
            message.setBizDataId(pkValue);
            message.setTag(ResManager.loadKDString("重要,必读", "SendMessageUtils_1", "scm-pds-common"));
            // Both links are the domain context URL plus formId, pkId and the current request's
            // accountId. For example, billtype src_project and pkValue 100 give
            // ...?formId=src_project&pkId=100&accountId=<current account>.
            String clientUrl = UrlService.getDomainContextUrl();
            String accountId = RequestContext.get().getAccountId();
            message.setMobContentUrl(
                clientUrl + "?formId=" + billtype + "&pkId=" + pkValue + "&accountId=" + accountId);
            message.setContentUrl(clientUrl + "?formId=" + billtype + "&pkId=" + pkValue + "&accountId=" + accountId);
            message.setContent(content);
            return MessageCenterServiceHelper.sendMessage(message);
        }
        return 0;
    }

    /**
     * Works like the five-argument overload, except that the links open the list form bos_list for
     * billFormId and also carry basetype, as in
     * ...?formId=bos_list&type=list&billFormId=<billtype>&pkId=<pkValue>&basetype=<baseType>&accountId=<account>.
     */
    public static long sendMessage(long userId, long pkValue, String billtype, String title, String content,
        String baseType) {
        if (ApiConfigUtil.hasOldMsgConfig()) {
            MessageInfo message = new MessageInfo();
            message.setType("task");
            message.setTitle(title);
            ArrayList<Long> receivers = new ArrayList<>();
            receivers.add(userId);
            message.setUserIds(receivers);
            message.setSenderName(ResManager.loadKDString("系统", "SendMessageUtils_0", "scm-pds-common"));
            message.setEntityNumber(billtype);
            message.setOperation("view");
            message.setBizDataId(pkValue);
            message.setTag(ResManager.loadKDString("重要,必读", "SendMessageUtils_1", "scm-pds-common"));
            String clientUrl = UrlService.getDomainContextUrl();
            String accountId = RequestContext.get().getAccountId();
            message.setMobContentUrl(clientUrl + "?formId=bos_list&type=list&billFormId=" + billtype + "&pkId="
                + pkValue + "&basetype=" + baseType + "&accountId=" + accountId);
            message.setContentUrl(clientUrl + "?formId=bos_list&type=list&billFormId=" + billtype + "&pkId=" + pkValue
                + "&basetype=" + baseType + "&accountId=" + accountId);
            message.setContent(content);
            return MessageCenterServiceHelper.sendMessage(message);
        }
        return 0;
    }

    /**
     * Unlike the sendMessage overloads, this is not gated by the old message configuration and
     * sets no content URLs. The notice carries only the entity number, bill id and view operation.
     */
    public static long sendOrderMessage(long userId, long pkValue, String billtype, String title, String content) {
        MessageInfo message = new MessageInfo();
        message.setType("task");
        message.setTitle(title);
        ArrayList<Long> receivers = new ArrayList<>();
        receivers.add(userId);
        message.setUserIds(receivers);
        message.setSenderName(ResManager.loadKDString("系统", "SendMessageUtils_0", "scm-pds-common"));
        message.setEntityNumber(billtype);
        message.setOperation("view");
        message.setBizDataId(pkValue);
        message.setTag(ResManager.loadKDString("重要,必读", "SendMessageUtils_1", "scm-pds-common"));

        message.setContent(content);
        return MessageCenterServiceHelper.sendMessage(message);
    }

    public static long sendMessage(MessageInfo message) {
        return MessageCenterServiceHelper.sendMessage(message);
    }

    public static void deleteMessage(List<Object> msgIds) {
        MessageCenterServiceHelper.deleteMessage(msgIds);
    }

    /**
     * Runs operationKey on the pds_sendmessage entity for the given project id through the
     * three-argument overload.
     */
    public static void sendMessage(long projectId, String operationKey) {
        sendMessage("pds_sendmessage", projectId, operationKey);
    }

    /**
     * Executes the named operation on one bill with the option variables isStrict set to "false"
     * and ishasright set to "true", both passed as strings. Nothing is returned, so the operation
     * result is not inspected here.
     */
    public static void sendMessage(String entityName, long billId, String operationKey) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("isStrict", String.valueOf(false));
        option.setVariableValue("ishasright", String.valueOf(true));

        OperationServiceHelper.executeOperate(operationKey, entityName, new Object[] {billId}, option);
    }
}
