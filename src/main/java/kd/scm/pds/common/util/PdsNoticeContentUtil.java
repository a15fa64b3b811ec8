/*
 * Rewrites brace placeholders in template text so each names its entity. With entityKey "pur_x",
 * "{billno}" becomes "{pur_x$billno}"; placeholders that already contain "$" stay as they are.
 */
package kd.scm.pds.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdsNoticeContentUtil {

    /**
     * 单据字段标识（不含$的）  转为 实体标识$字段标识
     */
    public static String updateContentTplKey(String content, String entityKey) {
        String regex = "\\{[^}]*\\}"; //正则匹配包含的单据字段

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            if(group.contains("$")){
                continue;
            }
            String fieldContext = group.substring(1, group.length()-1);
            StringBuilder gStrBuilder = new StringBuilder();
            gStrBuilder.append("{").append(entityKey).append("$").append(fieldContext).append("}");
            // replace swaps every copy of the placeholder at once; the matcher still scans the
            // original text, so later identical matches replace nothing more.
            content = content.replace(group, gStrBuilder.toString());
        }
        return content;
    }
}
