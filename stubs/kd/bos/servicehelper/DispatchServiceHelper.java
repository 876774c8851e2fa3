/*
 * Stands in for the host's kd.bos.servicehelper.DispatchServiceHelper, and holds the stand-in's
 * registry of remote services, keyed by app, service and method. A driver registers what another
 * app would answer; an unregistered service fails as a remote call to nowhere would. The AI
 * app's OCR licence service is a licence server: its stand-in always answers unlicensed (false),
 * whatever a driver registers.
 */
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    private static final String LICENCE_APP = "cvp";
    private static final String LICENCE_SERVICE = "OcrService";
    private static final Map<String, Function<Object[], Object>> SERVICES = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    public static void register(String app, String service, String method, Function<Object[], Object> answer) {
        SERVICES.put(key(app, service, method), answer);
    }

    public static void reset() {
        SERVICES.clear();
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return invoke(app, service, method, args);
    }

    /** Calls the registered service method with the arguments as given. */
    public static Object invoke(String app, String service, String method, Object[] args) {
        if (LICENCE_APP.equals(app) && LICENCE_SERVICE.equals(service)) {
            return Boolean.FALSE;
        }
        Function<Object[], Object> answer = SERVICES.get(key(app, service, method));
        if (answer == null) {
            throw new KDException(new ErrorCode("bos.service.notfound", "service not found: %s"), key(app, service, method));
        }
        return answer.apply(args == null ? new Object[0] : args);
    }

    private static String key(String app, String service, String method) {
        return app + "/" + service + "." + method;
    }
}
