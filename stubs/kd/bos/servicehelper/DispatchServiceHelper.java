/*
 * Stands in for the host's kd.bos.servicehelper.DispatchServiceHelper, and holds the stand-in's
 * registry of remote services, keyed by app, service and method. A driver registers what another
 * app would answer. A service the driver did not register is looked up in the project's
 * META-INF/hr-services.properties (app/service = implementing class) and its method called on an
 * instance of that class; a service found nowhere fails as a remote call to nowhere would. The AI
 * app's OCR licence service is a licence server: its stand-in always answers unlicensed (false),
 * whatever a driver registers.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    private static final String SERVICE_FILE = "META-INF/hr-services.properties";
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
        Object[] callArgs = args == null ? new Object[0] : args;
        Function<Object[], Object> answer = SERVICES.get(key(app, service, method));
        if (answer != null) {
            return answer.apply(callArgs);
        }
        String implementation = projectServices().getProperty(app + "/" + service);
        if (implementation != null) {
            return invokeImplementation(implementation, method, callArgs);
        }
        throw new KDException(new ErrorCode("bos.service.notfound", "service not found: %s"), key(app, service, method));
    }

    private static Properties projectServices() {
        Properties services = new Properties();
        try (InputStream in = DispatchServiceHelper.class.getClassLoader().getResourceAsStream(SERVICE_FILE)) {
            if (in != null) {
                services.load(in);
            }
        } catch (IOException e) {
            throw new KDException(e, new ErrorCode("bos.service.config", "cannot read %s"), SERVICE_FILE);
        }
        return services;
    }

    private static Object invokeImplementation(String className, String method, Object[] args) {
        try {
            Object target = Class.forName(className).getDeclaredConstructor().newInstance();
            for (Method candidate : target.getClass().getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(target, args);
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new KDException(e.getCause(), new ErrorCode("bos.service.failed", "%s failed"), method);
        } catch (ReflectiveOperationException e) {
            throw new KDException(e, new ErrorCode("bos.service.notfound", "service not found: %s"), className);
        }
        throw new KDException(new ErrorCode("bos.service.notfound", "service not found: %s"), className + "." + method);
    }

    private static String key(String app, String service, String method) {
        return app + "/" + service + "." + method;
    }
}
