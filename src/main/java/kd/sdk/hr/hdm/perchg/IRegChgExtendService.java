/*
 * Two optional hooks, both empty by default. One can add custom person parameters to the change
 * info map keyed by Long; the other can adjust the business info built for a single bill.
 */
package kd.sdk.hr.hdm.perchg;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;

public interface IRegChgExtendService {

    /**
     * 人员业务调动的人员参数扩展方法
     * @param bills
     * @param perChgBizInfoNewMap
     */
    default void setCustomPersonParamsExtend(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
    }

    /**
     * 人员业务调动的业务参数扩展方法
     * @param bill
     * @param perChgBizInfo
     */
    default void setPerChgBizInfo(DynamicObject bill, PerChgBizInfo perChgBizInfo) {

    }

}
