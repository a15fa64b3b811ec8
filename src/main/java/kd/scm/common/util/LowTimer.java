package kd.scm.common.util;

/**
 * 计时器: starts when created.
 */
public class LowTimer {

    private final long start = System.nanoTime();

    /**
     * Milliseconds elapsed since this timer was created.
     */
    public long msValue() {
        return (System.nanoTime() - start) / 1000000L;
    }
}
