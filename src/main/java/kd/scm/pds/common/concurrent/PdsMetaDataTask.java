package kd.scm.pds.common.concurrent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * 基础资料属性名称获取任务
 *
 * Reads the property display names of one basedata entity and puts them into the shared result
 * map under the entity number, as property key to display text. One task runs per entity, and
 * every task counts the shared latch down once, whatever happens, so the waiting caller always
 * wakes up.
 */
public class PdsMetaDataTask implements Runnable {

    //基础资料实体标识
    private String baseEntityNumber;
    //实体标识 -> (属性标识 -> 属性名称)
    private ConcurrentHashMap<String, Map<String, String>> result;
    private CountDownLatch latch;

    public PdsMetaDataTask(String baseEntityNumber, ConcurrentHashMap<String, Map<String, String>> result,
            CountDownLatch latch) {
        this.baseEntityNumber = baseEntityNumber;
        this.result = result;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            Map<String, String> proMap = getProMap(baseEntityNumber);
            // ConcurrentHashMap takes no null value, so an entity without a type adds nothing.
            if (null != proMap) {
                result.put(baseEntityNumber, proMap);
            }
        } finally {
            latch.countDown();
        }
    }

    /**
     * Property key to display text, in declaration order. Properties without a display name are
     * left out. Returns null when the entity has no type.
     */
    private Map<String, String> getProMap(String entityNumber) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        if (null == entityType) {
            return null;
        }
        Map<String, String> proMap = new LinkedHashMap<>(16);
        for (IDataEntityProperty property : entityType.getProperties()) {
            LocaleString displayName = property.getDisplayName();
            if (null == displayName) {
                continue;
            }
            proMap.put(property.getName(), displayName.toString());
        }
        return proMap;
    }
}
