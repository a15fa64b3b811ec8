// Stand-in for the platform: reads the entity/form declarations shipped under src/main/resources/metadata/.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class Declarations {
    private static final Map<String, Optional<JSONObject>> CACHE = new ConcurrentHashMap<>();

    /** The declaration of an entity or form (metadata/<number>.json), or null when none ships. */
    public static JSONObject get(String number) {
        if (number == null) {
            return null;
        }
        return CACHE.computeIfAbsent(number, n -> Optional.ofNullable(read("metadata/" + n + ".json"))).orElse(null);
    }

    static JSONObject read(String resource) {
        String text = readText(resource);
        return text == null ? null : JSON.parseObject(text);
    }

    /** The text of a resource on the class path, or null. */
    public static String readText(String resource) {
        try (InputStream in = Declarations.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? null : new String(Streams.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
