/*
 * Lets an implementer add keyword replacements for contract templates. The default returns an
 * empty map, and the returned map must never hold null values.
 */
package kd.sdk.hr.hlcm.business.domain;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IHLCMTemplateService {

    /**
     * 自定义关键字查询扩展，返回值map的值不能为null
     * @param contractbill 签约单
     * @param tpl  模板
     * @return 返回需要替换的值，key为关键字，value为替换的值
     */
    default Map<String,String> getKeyWordRepMapWithCust(DynamicObject contractbill,DynamicObject tpl){
        return new HashMap<>(1);
    }
}
