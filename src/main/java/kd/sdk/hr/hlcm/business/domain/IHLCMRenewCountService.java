/*
 * Supplies the renewal count for a contract signing bill; the default always reports zero.
 */
package kd.sdk.hr.hlcm.business.domain;

import kd.bos.dataentity.entity.DynamicObject;

public interface IHLCMRenewCountService {

    /**
     * 获取员工续签次数
     * @param bill 签约单
     * @return 续签次数
     */
    default int getRenewCount(DynamicObject bill){
        return 0;
    }
}
