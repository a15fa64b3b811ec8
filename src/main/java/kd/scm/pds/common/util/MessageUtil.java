/*
 * Sends supplier-portal messages by passing the title, content and recipient user ids unchanged to
 * the shared kd.scm.common MessageUtil.sendMsg.
 */
package kd.scm.pds.common.util;

import java.util.List;
import java.util.Map;

/**
 * 消息工具类
 */
public class MessageUtil {

    /**
     * 供应商门户消息发送
     *
     * @param title         标题
     * @param content       内容
     * @param reviceUserids 接收用户
     */
    public static void sendPortalMsg(String title, String content, List<Long> reviceUserids) {
        kd.scm.common.util.MessageUtil.sendMsg(title, content, reviceUserids);
    }

    // 仅把人员列表转为数组，不发送消息
    public static void sendSfimMessage(List<String> staffIdList,String templateCode, String title, Map<String, String> map){
        // The template code, title and map arguments are not read.
        String[] staffIds = new String[staffIdList.size()];
        staffIdList.toArray(staffIds);
    }

}
