/*
 * Stands in for the host's kd.hr.hbp.business.application.impl.common.HrEntityCommonService: the
 * entities an entity inherits from, read from the inherit path of the stand-in's type (form meta
 * ids, farthest first) and the bos_formmeta rows that give each id's number.
 */
package kd.hr.hbp.business.application.impl.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;

public class HrEntityCommonService {
    private static final HrEntityCommonService INSTANCE = new HrEntityCommonService();

    public static HrEntityCommonService getInstance() {
        return INSTANCE;
    }

    /** The ancestors of the entity, nearest first. */
    public List<String> getParentEntity(String entityNumber) {
        List<String> parents = new ArrayList<>();
        String inheritPath = EntityMetadataCache.getDataEntityType(entityNumber).getInheritPath();
        String[] ids = inheritPath == null || inheritPath.isEmpty() ? new String[0] : inheritPath.split(",");
        for (int i = ids.length - 1; i >= 0; i--) {
            DynamicObject meta = ORM.loadRow("bos_formmeta", ids[i].trim());
            if (meta != null) {
                parents.add(meta.getString("number"));
            }
        }
        return parents;
    }
}
