/*
 * Lazily creates one shared pool of 15 threads behind a synchronized getInstace, and submit hands
 * each Runnable to that pool to run in the background.
 */
package norridex.lht201.csst.horn.alarm4home.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
    线程池
 */
public class MyExecutors {
    private static ExecutorService executorService;
    private static MyExecutors instance;
    private MyExecutors() {
        executorService = Executors.newFixedThreadPool(15);
    }
    public synchronized static MyExecutors getInstace() {
        if (instance == null) {
            instance = new MyExecutors();
        }
        return instance;
    }
    public void submit(Runnable runnable) {
        executorService.submit(runnable);
    }
}
