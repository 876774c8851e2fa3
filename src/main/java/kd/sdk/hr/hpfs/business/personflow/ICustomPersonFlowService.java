/*
 * Extension point for person flows: an integrator's implementation may set its own fields on the
 * new, unsaved hpfs_personflow rows of a change record. It is found through the plug-in proxy and
 * does nothing by default.
 */
package kd.sdk.hr.hpfs.business.personflow;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface ICustomPersonFlowService {

    /**
     * 设置人员流转自定义字段
     *
     * @param personFlows 待保存的人员流转
     * @param chgRecord 变动记录
     * @param params 生成人员流转的入参
     */
    default void setCustomField(DynamicObjectCollection personFlows, DynamicObject chgRecord, Map<String, Object> params) {
    }
}
