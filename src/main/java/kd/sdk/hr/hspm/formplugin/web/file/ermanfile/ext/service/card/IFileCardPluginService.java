/*
 * Declares extension hooks for card data binding. Every hook receives the same CardBindDataDTO, so
 * an implementation changes the card by mutating that object. The void hooks do nothing by
 * default, and the two boolean hooks return the DTO's draw flag by default.
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card;

import kd.sdk.annotation.SdkPublic;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;

/**
 * <p>
 * SDK 表单控制点插件扩展点
 */
@SdkPublic
public interface IFileCardPluginService {

    /**
     * @param cardBindDataDTO @Desc: 数据绑定前前缀处理修改点
     */
    default void prefixHandleModify(CardBindDataDTO cardBindDataDTO) {
    }

    /**
     * @param cardBindDataDTO @Desc: 数据绑定前内容处理修改点
     */
    default void modifyDiffMap(CardBindDataDTO cardBindDataDTO) {
    }

    /**
     * @param cardBindDataDTO @Desc: 创建标签前增加修改点
     * @return boolean,true表示继续执行，false表示不再执行
     */
    default boolean createLabelModify(CardBindDataDTO cardBindDataDTO) {
        // Returning the flag unchanged leaves the decision to continue with whatever value the
        // caller already set on the DTO.
        return cardBindDataDTO.isDrawFlag();
    }

    /**
     * @param cardBindDataDTO @Desc: 标签值处理前修改点
     * @return boolean,true表示继续执行，false表示不再执行
     */
    default boolean changeLabelValueModify(CardBindDataDTO cardBindDataDTO) {
        return cardBindDataDTO.isDrawFlag();
    }

    /**
     * @param cardBindDataDTO @Desc:标签样式 后增加修改点
     */
    default void changeLabelStyleModify(CardBindDataDTO cardBindDataDTO) {
    }

    /**
     * @param cardBindDataDTO @Desc: 批量查询标签前修改点
     */
    default void batchQueryDataList(CardBindDataDTO cardBindDataDTO) {
    }

}
