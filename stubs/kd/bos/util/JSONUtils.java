// Stand-in for the platform (kd.bos): JSON text to objects and back.
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class JSONUtils {
    public static <T> T cast(String json, Class<T> type) throws IOException {
        return JSON.parseObject(json, type);
    }

    public static String toString(Object obj) throws IOException {
        return JSON.toJSONString(obj);
    }
}
