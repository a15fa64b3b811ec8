// Stand-in for the platform (kd.bos): the application operation log.
package kd.bos.log.api;

public interface ILogService {

    void addLog(AppLogInfo logInfo);
}
