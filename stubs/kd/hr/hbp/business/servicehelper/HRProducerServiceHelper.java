/*
 * Stands in for the host's kd.hr.hbp.business.servicehelper.HRProducerServiceHelper: publishes a
 * business message. The stand-in keeps what was published, in order, for a driver to read.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HRProducerServiceHelper {
    private static final List<Map<String, Object>> PUBLISHED = new CopyOnWriteArrayList<>();

    private HRProducerServiceHelper() {
    }

    public static void publishAction(Map<String, Object> params) {
        PUBLISHED.add(params);
    }

    public static List<Map<String, Object>> published() {
        return PUBLISHED;
    }

    public static void reset() {
        PUBLISHED.clear();
    }
}
