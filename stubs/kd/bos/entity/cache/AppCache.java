// Stand-in for the platform (kd.bos): gives the cache of an application (in memory; time-outs are not applied).
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {

    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, a -> new MemoryAppCache());
    }

    private static class MemoryAppCache implements IAppCache {
        private final Map<String, String> values = new ConcurrentHashMap<>();

        @Override
        public void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public void put(String key, String value, int timeoutSeconds) {
            put(key, value);
        }

        @Override
        public <T> T get(String key, Class<T> type) {
            return type.cast(values.get(key));
        }
    }
}
