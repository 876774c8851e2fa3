/* Stands in for the host's kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo: what the history service is asked to save. */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Holds what a history-version save is asked to do; effImmediately can be set but is never read
 * back.
 */
public class HisVersionParamBo {
    private boolean effImmediately;
    private String entityNumber;
    private DynamicObject[] hisDyns;
    private String operateType;

    public void setEffImmediately(boolean effImmediately) {
        this.effImmediately = effImmediately;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObject[] getHisDyns() {
        return hisDyns;
    }

    public void setHisDyns(DynamicObject[] hisDyns) {
        this.hisDyns = hisDyns;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
