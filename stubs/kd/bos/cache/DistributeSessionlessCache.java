// Stand-in for the platform (kd.bos): a shared key-value cache region.
package kd.bos.cache;

import java.util.Map;

public interface DistributeSessionlessCache {

    Object get(String key);

    void put(String key, String value);

    void put(String key, String value, int timeoutSeconds);

    /** Adds the fields to the hash kept under the key. */
    void put(String key, Map<String, String> fields);

    /** The hash kept under the key (empty when none). */
    Map<String, String> getAll(String key);
}
