/* Stands in for the host's HisModelController: deletes the business objects of a history-model entity (every version with those business ids). */
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;

public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public void deleteBo(HisBaseBo bo) {
        ORM.delete(bo.getEntityNumber(), new QFilter[] {new QFilter("boid", "in", bo.getBoIdList())});
    }
}
