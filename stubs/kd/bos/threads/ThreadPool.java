// Stand-in for the platform (kd.bos): a pool that runs tasks on its threads.
package kd.bos.threads;

public interface ThreadPool {

    void execute(Runnable task);
}
