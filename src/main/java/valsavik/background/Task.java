package valsavik.background;

/**
 * One scheduled run of a Runnable. Code on its thread reaches it through getCurrentTask.
 */
public class Task {
    /**
     * Same as getCurrentTask.
     */
    public static Task getCurretTask() {
        return (Task) currentTask.get();
    }

    public static Task getCurrentTask() {
        return (Task) currentTask.get();
    }
    
    /**
     * Null outside Task.run.
     */
    private static ThreadLocal currentTask = new ThreadLocal();

    /**
     * Stop is cooperative: stop only sets this, and the Runnable must poll shouldRun or
     * isStopRequested.
     */
    private volatile boolean stopRequested = false;

    private Thread thread;

    String userName;

    String label;

    int taskID;

    Throwable error;

    Runnable whatToRun;

    Task(int id, String userName, String label, Runnable whatToRun) {
        taskID = id;
        this.userName = userName;
        this.label = label;
        this.whatToRun = whatToRun;
    }

    public int getTaskID() {
        return taskID;
    }

    public String getLabel() {
        return label;
    }

    public String getClassName() {
        return whatToRun.getClass().getName();
    }

    public String getUserName() {
        return userName;
    }

    public boolean shouldRun() {
        return !stopRequested;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * The thread is recorded first so waitFor and interrupt can reach it. The task leaves the
     * collector even when the Runnable throws, and the throwable is kept in error.
     */
    void run() {
        thread = Thread.currentThread();
        currentTask.set(this);
        try {
            whatToRun.run();
        } catch (Throwable t) {
            t.printStackTrace();
            error = t;
        } finally {
            currentTask.set(null);
            TaskCollector.getInstance().removeTask(this);
        }
    }

    public void stop() {
        stopRequested = true;
    }

    /**
     * True if not started yet or finished within maxTime; 0 waits without limit. An interrupt is
     * only logged.
     */
    public boolean waitFor(long maxTime) {
        if(thread==null)
            return true;
        
        // Joining its own thread would never return.
        if(thread==Thread.currentThread())
            throw new UnsupportedOperationException("Non posso aspettare il thread corrente!!!");

        try {
            thread.join(maxTime);
        } catch (InterruptedException ex) {
            System.out.println("Background task '" + getClassName() +
                    "' interrupted. (" + ex.getMessage() + ")");
        }
        return !thread.isAlive();
    }

    public void interrupt() {
        try {
            if(thread!=null)
                thread.interrupt();
        } catch(Throwable t) { t.printStackTrace(); }
    }
}
