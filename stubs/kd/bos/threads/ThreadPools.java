/* Stands in for the host's kd.bos.threads.ThreadPools: makes named thread pools. */
package kd.bos.threads;

public class ThreadPools {
    private ThreadPools() {
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(name);
    }
}
