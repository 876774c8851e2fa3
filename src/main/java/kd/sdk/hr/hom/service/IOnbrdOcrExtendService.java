/*
 * Onboarding OCR extension points. Two checks decide whether recognition is on for an onboarding
 * bill, one of them also given an org id. Two hooks may add to the web and mobile start layouts.
 * By default recognition stays off and both layouts are left untouched.
 */
package kd.sdk.hr.hom.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.container.FlexPanelAp;

public interface IOnbrdOcrExtendService {

     /**
      * 判断是否开启识别
      * @param onbrdEntityObject 入职单
      */
     default boolean isCollectEnableOcr(DynamicObject onbrdEntityObject){
          return false;
     }

     /**
      * 入职Web端OCR扩展点
      * @param flexPanelAp Web端起始布局
      */
     default void buildWebFlexPanelAp(FlexPanelAp flexPanelAp){

     }
     /**
      * 入职移动端OCR扩展点
      * @param flexPanelAp 移动端起始布局
      */
     default void buildMobFlexPanelAp(FlexPanelAp flexPanelAp){

     }
     default boolean isCollectEnableOcrByOrgId(DynamicObject onbrdEntityObject,Long orgId){
          return false;
     }

}
