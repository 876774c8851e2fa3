/*
 * Icon settings of the mobile person-file home: whether each card header shows an icon, the icon
 * font class per group (targetkey) with a default, a whole style per group and single property
 * overrides per group. Extensions (IMobileHomePluginService) fill it in place; by default icons
 * are off.
 */
package kd.sdk.hr.hspm.common.ext.file;

import java.util.Map;

import kd.bos.metadata.form.Style;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MobileHomeVectorDTO {
    private boolean enable;
    private Map<String, String> vectorMap;
    private String defaultVetor;
    private Map<String, Style> vectorStyleMap;
    private Map<String, Map<String, String>> colorAndSizeMap;

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Map<String, String> getVectorMap() {
        return vectorMap;
    }

    public void setVectorMap(Map<String, String> vectorMap) {
        this.vectorMap = vectorMap;
    }

    public String getDefaultVetor() {
        return defaultVetor;
    }

    public void setDefaultVetor(String defaultVetor) {
        this.defaultVetor = defaultVetor;
    }

    public Map<String, Style> getVectorStyleMap() {
        return vectorStyleMap;
    }

    public void setVectorStyleMap(Map<String, Style> vectorStyleMap) {
        this.vectorStyleMap = vectorStyleMap;
    }

    public Map<String, Map<String, String>> getColorAndSizeMap() {
        return colorAndSizeMap;
    }

    public void setColorAndSizeMap(Map<String, Map<String, String>> colorAndSizeMap) {
        this.colorAndSizeMap = colorAndSizeMap;
    }
}
