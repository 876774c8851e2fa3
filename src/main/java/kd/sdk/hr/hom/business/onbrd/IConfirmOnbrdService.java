/*
 * Plug-in contract for onboarding confirmation. A rule check runs before confirming or
 * unconfirming, receiving its inputs positionally as varargs. A second step passes key/value pairs
 * on to the business transfer and returns a boolean; keys and values must line up by list index.
 * Only the success callback has a default, so the other two must be implemented.
 */
package kd.sdk.hr.hom.business.onbrd;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPlugin;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@SdkPlugin(name = "确认入职-扩展业务插件")
public interface IConfirmOnbrdService {


    /**
     * 确认入职前置业务规则校验
     *
     * @param params 需要进行业务处理的入参，参数意义如下：
     *               （1） String cardJsonStr 分录行数据
     *               （2） Map<Long,List<Long>> onbrdActionChgaetegroryIdMap 分录行对应业务变更行政事务
     *               （3） String oprOp 确认入职还是撤销 confirm or unconfirm
     *               （4） String operateKey 当前操作
     */
    public void beforeConfirmOnbrds(Object... params);

    /**
     * 设置方法，用于将type 和 page 透传到确认入职 --》 业务调动
     *
     * @param keys               key集合，这里需要说明，key和value值必须同列表下标对应
     * @param values             value值集合
     * @param oprOp              操作类型
     * @param usePerSalaryAdjust 是否使用个税版本确认入职
     * @param onbrd              入职单
     */
    public boolean tpiInfo(List<String> keys, List<String> values, String oprOp,
                           boolean usePerSalaryAdjust, DynamicObject onbrd);

    /**
     * 在入职成功后的回调方法
     *
     * @param onBrds 入职单数据
     */
    default void confirmOnbrdCallBack(DynamicObject[] onBrds) {
    }

}
