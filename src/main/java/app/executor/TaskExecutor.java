/*
 * Limits how many runnables run at once on one thread pool shared by all instances, and keeps the
 * overflow in a waiting list. execute wraps each runnable in a Task. When that Task finishes, it
 * calls removeAndScheduleNext, which frees the slot and hands the next waiting task, picked by
 * queueOrder, to the pool. runningTasks and waitingTasks are read and changed only while holding
 * lock. When both limits are reached, rejectPolicy decides the outcome. submit adds a FutureTask
 * layer so callers get a Future back.
 */
package app.executor;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.CpuUtil;

public class TaskExecutor implements Executor {
    private static final int cpuCount = CpuUtil.getCpuCount();
    /**
     * Static, so every TaskExecutor submits to the same pool; initPool creates it on the first
     * constructor call.
     */
    private static ThreadPoolExecutor threadPool;
    private boolean paused = false;//暂停队列。
    // 允许同时运行的线程个数。
    private int maxRunning = cpuCount;
    // 等待的任务队列数量。
    private int maxQueued = maxRunning * 32;

    /**
     * Guards both task lists while execute and removeAndScheduleNext decide where a task goes.
     */
    private final Object lock = new Object();

    // 队列。
    private LinkedList<Task> runningTasks = new LinkedList<>();
    /**
     * Holds tasks beyond maxRunning, appended at the tail. With 8 CPUs, at most 8 tasks run and
     * 256 (8 × 32) wait here before rejectPolicy applies.
     */
    private LinkedList<Task> waitingTasks = new LinkedList<>();
    /**
     * By default the oldest waiting task is started first.
     */
    private QueueOrder queueOrder = QueueOrder.FirstInFistRun;
    /**
     * By default the oldest queued task is dropped to make room for a new one.
     */
    private RejectPolicy rejectPolicy = RejectPolicy.DiscardOldTaskInQueue;

    public TaskExecutor() {
        this.initPool();
    }

    /**
     * Called by each Task's run after its runnable ends, with the executor that owns the task.
     */
    static void onTaskFinished(TaskExecutor executor, Task task) {
        executor.removeAndScheduleNext(task);
    }

    public static ThreadPoolExecutor createThreadPool() {
        // Core size is the CPU count capped at 4, so 2 CPUs give 2 and 8 give 4; threads beyond
        // the core exit after 5 seconds idle.
        int corePoolSize = Math.min(4, cpuCount);
        return new ThreadPoolExecutor(
                corePoolSize, Integer.MAX_VALUE, 5L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    private AtomicInteger threadCounter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable runnable) {
                        // Threads are numbered from 1 in the order they are created.
                        return new Thread(runnable, "DHCloud-" + threadCounter.getAndIncrement());
                    }
                },
                new ThreadPoolExecutor.DiscardPolicy());
    }

    private void removeAndScheduleNext(Task finished) {
        synchronized (lock) {
            if (!runningTasks.remove(finished)) {
                runningTasks.clear();
            }
            // Each finished task starts at most one waiting task, so the running count stays
            // steady while the queue drains.
            if (waitingTasks.size() > 0) {
                Task task = null;
                switch (queueOrder) {
                    case FirstInFistRun:
                        // Tasks are queued with addLast, so the first element is the oldest.
                        task = waitingTasks.pollFirst();
                        break;
                    case LastInFirstRun:
                        // The last element is the most recently queued task.
                        task = waitingTasks.pollLast();
                        break;
                    default:
                        task = waitingTasks.pollLast();
                        break;
                }

                if (task != null) {
                    runningTasks.add(task);
                    threadPool.execute(task);
                }
            }
        }
    }

    protected synchronized void initPool() {
        // Only the first call creates the pool; later instances reuse it.
        if (threadPool == null) {
            threadPool = createThreadPool();
        }
    }

    protected <T> RunnableFuture<T> newTaskFor(final Runnable runnable, T value) {
        // get() returns value once runnable completes, and rethrows, wrapped, any exception it
        // threw.
        return new FutureTask<T>(runnable, value);
    }

    @Override
    public void execute(final Runnable runnable) {
        // A null runnable is ignored without error.
        if (runnable == null) {
            return;
        }
        final Task newTask = new Task() {
            @Override
            public void run() {
                // The finally block frees this task's slot and starts the next waiting task even
                // when runnable throws.
                try {
                    runnable.run();
                } finally {
                    onTaskFinished(TaskExecutor.this, this);
                }
            }
        };

        boolean runDirect = false;
        synchronized (lock) {
            if (runningTasks.size() < maxRunning) {
                runningTasks.add(newTask);
                threadPool.execute(newTask);
            } else {
                if (waitingTasks.size() < maxQueued) {
                    waitingTasks.addLast(newTask);
                } else {
                    switch (rejectPolicy) {

                        case CallerRuns:
                            // Only flagged here, so the runnable runs after the lock is released.
                            // It runs unwrapped and takes no running slot.
                            runDirect = true;
                            break;

                        case DiscardCurrentTask:
                            // The new task is dropped without notice.
                            break;

                        case DiscardNewTaskInQueue:
                            // Removes the most recently queued task; the new task then takes its
                            // place at the tail.
                            waitingTasks.pollLast();
                            waitingTasks.addLast(newTask);
                            break;

                        case DiscardOldTaskInQueue:
                            // Removes the oldest queued task, so the queue stays at maxQueued
                            // entries.
                            waitingTasks.pollFirst();
                            waitingTasks.addLast(newTask);
                            break;

                        case ThrowExecption:
                            // The lock is released as the exception leaves the synchronized block.
                            throw new RuntimeException("Task rejected from lite smart executor. " + runnable.toString());

                    }
                }
            }
        }

        if (runDirect) {
            runnable.run();
        }
    }

    public Future<?> submit(Runnable runnable) {
        // The future completes with null only if the task runs; a task discarded by rejectPolicy,
        // now or later, leaves it incomplete.
        RunnableFuture<Object> future = newTaskFor(runnable, null);
        execute(future);
        return future;
    }

    /**
     * Marker type for the wrappers that execute creates and the lists hold.
     */
    interface Task extends Runnable {
    }
}
