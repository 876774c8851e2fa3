/*
 * Stands in for the host's NoLineTimeHisVersionChangeService: saves versions of history-model
 * rows that have no time line. Each row is stored as a row of the entity named in the parameter
 * (its fields that entity has); a row without id gets a new one, and a row without business id
 * (boid) starts a business object of its own id. The saved rows are answered.
 */
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class NoLineTimeHisVersionChangeService {
    private static final NoLineTimeHisVersionChangeService INSTANCE = new NoLineTimeHisVersionChangeService();

    public static NoLineTimeHisVersionChangeService getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] handleNoLineData(HisVersionParamBo param) {
        DynamicObject[] saved = new DynamicObject[param.getHisDyns().length];
        for (int i = 0; i < saved.length; i++) {
            DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(param.getEntityNumber()));
            HRDynamicObjectUtils.copy(param.getHisDyns()[i], row, new java.util.HashSet<>());
            if (row.getLong("id") == 0L) {
                row.set("id", ORM.genLongId(param.getEntityNumber()));
            }
            if (row.getLong("boid") == 0L) {
                row.set("boid", row.getLong("id"));
            }
            saved[i] = ORM.save(row);
        }
        return saved;
    }
}
