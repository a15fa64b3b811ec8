// Stand-in for the platform (kd.bos): the message center; messages are kept as rows of msg_message.
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * A msg_message row: type, title, content, sendername, entitynumber, operation, bizdataid, tag,
 * contenturl, mobcontenturl, sendtime, and the entry "receivers" with one row per user (userid).
 */
public class MessageCenterServiceHelper {

    public static final String ENTITY = "msg_message";

    /** Stores the message; returns its id. */
    public static Long sendMessage(MessageInfo message) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("type", message.getType());
        row.set("title", message.getTitle());
        row.set("content", message.getContent());
        row.set("sendername", message.getSenderName());
        row.set("entitynumber", message.getEntityNumber());
        row.set("operation", message.getOperation());
        row.set("bizdataid", message.getBizDataId());
        row.set("tag", message.getTag());
        row.set("contenturl", message.getContentUrl());
        row.set("mobcontenturl", message.getMobContentUrl());
        row.set("sendtime", TimeServiceHelper.now());
        DynamicObjectCollection receivers = row.getDynamicObjectCollection("receivers");
        if (message.getUserIds() != null) {
            for (Long userId : message.getUserIds()) {
                receivers.addNew().set("userid", userId);
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row.getLong("id");
    }

    public static void deleteMessage(List<Object> messageIds) {
        DeleteServiceHelper.delete(ENTITY, new QFilter("id", "in", messageIds).toArray());
    }
}
