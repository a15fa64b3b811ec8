// Stand-in for the platform (kd.bos): the business trace log.
package kd.bos.logging;

public class BizLog {
    private static final Log LOG = LogFactory.getLog(BizLog.class);

    public static void log(String message) {
        LOG.info(message);
    }
}
