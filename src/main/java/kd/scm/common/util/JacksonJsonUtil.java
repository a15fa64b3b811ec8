package kd.scm.common.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON工具类. Parsing is done by fastjson, which is already on the classpath: a JSON array read
 * as List.class gives a list of maps.
 */
public class JacksonJsonUtil {

    /**
     * Parses json into an object of clazz. Malformed text throws.
     */
    public static <T> T fromJSON(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
