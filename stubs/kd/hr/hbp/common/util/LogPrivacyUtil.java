/* Stands in for the host's kd.hr.hbp.common.util.LogPrivacyUtil: the text of a row for a log, with its private fields masked. */
package kd.hr.hbp.common.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class LogPrivacyUtil {
    private LogPrivacyUtil() {
    }

    public static String filterPrivacyPropForDynamicObj(DynamicObject dy, List<String> privacyProps) {
        if (dy == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(String.valueOf(dy.getDynamicObjectType().getName())).append('{');
        for (Map.Entry<String, Object> value : dy.getValues().entrySet()) {
            text.append(value.getKey()).append('=')
                .append(privacyProps != null && privacyProps.contains(value.getKey()) ? "***" : value.getValue()).append(", ");
        }
        return text.append('}').toString();
    }
}
