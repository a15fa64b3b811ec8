package kd.scm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 消息工具类. Supplier-portal messages are rows of adm_message_base, one per receiver: title,
 * content, receiver (user id), sender (user id) and sendtime.
 */
public class MessageUtil {

    private static final String PORTAL_MESSAGE = "adm_message_base";

    /**
     * Sends one portal message to each receiver (null ids and repeats are skipped); nothing is
     * saved when there is no receiver.
     */
    public static void sendMsg(String title, String content, List<Long> receiverUserIds) {
        if (receiverUserIds == null || receiverUserIds.isEmpty()) {
            return;
        }
        long senderId = RequestContext.get().getCurrUserId();
        List<DynamicObject> messages = new ArrayList<>(receiverUserIds.size());
        for (Long receiverId : new LinkedHashSet<>(receiverUserIds)) {
            if (receiverId == null) {
                continue;
            }
            DynamicObject message = BusinessDataServiceHelper.newDynamicObject(PORTAL_MESSAGE);
            message.set("title", title);
            message.set("content", content);
            message.set("receiver", receiverId);
            message.set("sender", senderId);
            message.set("sendtime", TimeServiceHelper.now());
            messages.add(message);
        }
        if (!messages.isEmpty()) {
            SaveServiceHelper.save(messages.toArray(new DynamicObject[0]));
        }
    }
}
