/* Stands in for the host's kd.bos.logging.Log: the host's logger. */
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void debug(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(Throwable error);

    void error(String message, Throwable error);
}
