/*
 * Stands in for the host's kd.hr.hbp.business.application.impl.common.HrEntityCommonService: the
 * entities an entity inherits from, read from the stand-in's types (DynamicObjectType.extendName).
 */
package kd.hr.hbp.business.application.impl.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;

public class HrEntityCommonService {
    private static final HrEntityCommonService INSTANCE = new HrEntityCommonService();

    public static HrEntityCommonService getInstance() {
        return INSTANCE;
    }

    /** The ancestors of the entity, nearest first. */
    public List<String> getParentEntity(String entityNumber) {
        List<String> parents = new ArrayList<>();
        String current = entityNumber;
        String parent = EntityMetadataCache.getDataEntityType(current).getExtendName();
        while (parent != null && !parent.equals(current) && !parents.contains(parent)) {
            parents.add(parent);
            current = parent;
            parent = EntityMetadataCache.getDataEntityType(current).getExtendName();
        }
        return parents;
    }
}
