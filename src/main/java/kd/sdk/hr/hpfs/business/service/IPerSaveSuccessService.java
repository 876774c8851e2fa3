/*
 * Follow-up steps after the person save of a change bill: all of them at once, the core sync steps
 * (true when every one succeeded), and the remaining steps.
 */
package kd.sdk.hr.hpfs.business.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;

public interface IPerSaveSuccessService {

    void doIfPerSaveSuccessOperate(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res);

    void afterPerSaveSuccess(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res, DynamicObject billDy);

    boolean smallestAfterPerSaveSuccess(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res, DynamicObject billDy);

    void otherAfterPerSaveSuccess(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res, DynamicObject billDy);
}
