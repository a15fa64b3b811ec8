// Stand-in for the platform (kd.bos): gives the caches (all in memory; time-outs are not applied).
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.url.UrlService;
import standin.Streams;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final TempFileCache tempFileCache = new MemoryTempFileCache();
    private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return regions.computeIfAbsent(region, r -> new MemoryCache());
    }

    private static class MemoryTempFileCache implements TempFileCache {
        private final Map<String, byte[]> files = new ConcurrentHashMap<>();

        @Override
        public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
            String id = UUID.randomUUID().toString().replace("-", "");
            files.put(id, Streams.readAll(in));
            return UrlService.getDomainContextUrl() + "/tempfile/download.do?configKey=tempfile&id=" + id;
        }

        @Override
        public InputStream getInputStream(String url) {
            int at = url == null ? -1 : url.indexOf("id=");
            if (at < 0) {
                return null;
            }
            String id = url.substring(at + 3);
            int end = id.indexOf('&');
            byte[] data = files.get(end < 0 ? id : id.substring(0, end));
            return data == null ? null : new ByteArrayInputStream(data);
        }
    }

    private static class MemoryCache implements DistributeSessionlessCache {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        public Object get(String key) {
            return values.get(key);
        }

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
        @SuppressWarnings("unchecked")
        public synchronized void put(String key, Map<String, String> fields) {
            Object old = values.get(key);
            Map<String, String> hash = old instanceof Map ? (Map<String, String>) old : new HashMap<>();
            hash.putAll(fields);
            values.put(key, hash);
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized Map<String, String> getAll(String key) {
            Object value = values.get(key);
            return value instanceof Map ? new HashMap<>((Map<String, String>) value) : new HashMap<>();
        }
    }
}
