/* Stands in for the host's kd.bos.logging.LogFactory: loggers that write through java.util.logging, "{}" placeholders filled in. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                // Info is written at FINE, below java.util.logging's default INFO threshold.
                // Unlike info from the host's logger, these messages are dropped unless the
                // logger's level is lowered.
                log(Level.FINE, message, args);
            }

            @Override
            public void debug(String message, Object... args) {
                log(Level.FINER, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            @Override
            public void error(Throwable error) {
                logger.log(Level.SEVERE, String.valueOf(error), error);
            }

            @Override
            public void error(String message, Throwable error) {
                logger.log(Level.SEVERE, message, error);
            }

            private void log(Level level, String message, Object... args) {
                if (logger.isLoggable(level)) {
                    String text = String.valueOf(message);
                    for (Object arg : args) {
                        text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                    }
                    logger.log(level, text);
                }
            }
        };
    }
}
