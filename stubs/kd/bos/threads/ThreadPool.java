/* Stands in for the host's kd.bos.threads.ThreadPool: a named pool of threads (the stand-in runs none). */
package kd.bos.threads;

public class ThreadPool {
    private final String name;

    ThreadPool(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ThreadPool(" + name + ")";
    }
}
