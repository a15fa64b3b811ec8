// Stand-in for the platform (kd.bos): hands out loggers that write through java.util.logging
// (warnings and errors only, unless the system property standin.log.level names another level).
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setLevel(Level.parse(System.getProperty("standin.log.level", "WARNING")));
        return new Log() {
            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void info(String message, Throwable e) {
                logger.log(Level.INFO, message, e);
            }

            @Override
            public void warn(String message) {
                logger.warning(message);
            }

            @Override
            public void error(String message) {
                logger.severe(message);
            }

            @Override
            public void error(String message, Throwable e) {
                logger.log(Level.SEVERE, message, e);
            }
        };
    }
}
