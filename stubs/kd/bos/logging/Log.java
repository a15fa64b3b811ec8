// Stand-in for the platform (kd.bos): a logger.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void info(String message, Throwable e);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable e);
}
