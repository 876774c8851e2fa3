/*
 * Optional hook that can fill the variable map for onboarding text messages; by default the map is
 * left unchanged.
 */
package kd.sdk.hr.hom.service;

import java.util.Map;

import kd.sdk.annotation.SdkPlugin;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@SdkPlugin(name = "入职新短信埋点")
public interface IHOMMessageService {

    default void setVariableMap(Map<String, String> variableMap) {
    }
}
