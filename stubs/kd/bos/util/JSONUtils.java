// Stand-in for the platform (kd.bos): JSON text to objects and back.
package kd.bos.util;

import com.alibaba.fastjson.JSON;

public class JSONUtils {
    public static <T> T cast(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
