package a.a.a.a;

/**
 * Runs a task on a background thread and returns at once.
 */
public class AsyncRunner {

    public static void run(Runnable task) {
        Thread thread = new Thread(task, "NSDK-RFIC");
        thread.setDaemon(true);
        thread.start();
    }
}
