/*
 * Decides whether an entity uses the history model by looking for a property named boid on its
 * type. The answer is cached per entity name in the "hr-sdk" app cache, so each name's properties
 * are scanned at most once while the cache keeps the entry. The String overload builds an empty
 * object only to reach its type, then delegates to the type overload. IGNORE_KEYS is a fixed set
 * of field keys for callers to consult.
 */
package kd.sdk.hr.common.util;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

/**
 * Utilities for detecting history-model entities.
 */
public class HisDynamicUtils {

    private HisDynamicUtils() {
    }

    /**
     * 系统忽略的字段.
     */
    public static final Set<String> IGNORE_KEYS = Sets.newHashSet("bsed", "bred", "bredt", "bsled",
        "brled", "brledt", "ce", "cedt", "lme", "lmedt", "ee", "eedt", "lee", "leedt", "de", "dedt",
        "lde", "ldedt", "datastatus", "islastversion", "isnewbo");

    /**
     * Shared by every caller. Keys are entity names and values are Boolean answers.
     */
    private static final IHRAppCache cache = HRAppCache.get("hr-sdk");

    /**
     * Is his model boolean.
     *
     * @param entityNumber the entity number
     * @return  the boolean
     */
    public static boolean isHisModel(final String entityNumber) {
        // An empty object is built on every call, even when the answer is already cached.
        DynamicObject dy
            = HRBaseServiceHelper.create(entityNumber).generateEmptyDynamicObject();
        return isHisModel(dy.getDynamicObjectType());
    }

    /**
     * Is his model boolean.
     *
     * @param dynamicObjectType the dynamic object type
     * @return  the boolean
     */
    public static boolean isHisModel(final DynamicObjectType dynamicObjectType) {
        String entityNumber = dynamicObjectType.getName();
        // A cached FALSE is returned here as well, so negative answers also skip the property
        // scan.
        Boolean exist = cache.get(entityNumber, Boolean.class);
        if (null != exist) {
            return exist;
        }
        DataEntityPropertyCollection properties = dynamicObjectType.getProperties();
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            // Exact match on the property name. The first hit ends the scan and caches TRUE.
            if ("boid".equals(name)) {
                cache.put(entityNumber, Boolean.TRUE);
                return true;
            }
        }
        cache.put(entityNumber, Boolean.FALSE);
        return false;
    }

}
