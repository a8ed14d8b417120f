/*
 * Wraps a ThreadPoolExecutor, forwards every ExecutorService call to it, and publishes pool and
 * task statistics as an MBean on the platform MBean server. It registers in the constructor and
 * unregisters on the first shutdown or shutdownNow. The listener callbacks onBeforeExecute,
 * onAfterExecute and onRejectedTask update counters under this object's monitor, and the
 * synchronized getters read them under the same lock. Thread and configuration figures come live
 * from the wrapped pool instead. Any counter that would overflow clears all task counters through
 * resetTasks.
 */
package com.meldavex.rx.util.threadpool;

import com.meldavex.rx.util.NamedSingleThreadFactory;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.Time;

import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Wraps a ThreadPoolExecutor and collects statistics on the tasks run in the pool.
 */
public class ThreadPoolExecutorStatistics implements ThreadPoolExecutorStatisticsMBean, ExecutorService,
                                                     ThreadPoolEventListener {
  //------------------------------------------------------------------------------------------------------------------
  // Types and Data Members
  //------------------------------------------------------------------------------------------------------------------

  public static final String NEVER_QUEUED = "Never";

  private static final Logger logger = LogManager.getLogger();
  private static final String JMX_PROBLEM = "JMX problem";

  /**
   * Shared by all instances to number pool names; the first pool built gets 1.
   */
  private static final AtomicInteger threadPoolCount = new AtomicInteger(0);

  private final ThreadPoolExecutor threadPool;
  /**
   * When true, the queue never holds tasks, so the queued count is reported as "Never" or 0.
   */
  private final boolean isSynchronousQueue;
  /**
   * Fixed at construction from core and maximum both being 1; setConfiguredMaxThreads then accepts
   * only 1.
   */
  private final boolean isSingleThreaded;
  private final RunnableFactory runnableFactory;
  private final String threadPoolName;

  private final ObjectName jmxName;
  /**
   * Set only when registerMBean succeeds, so unregister acts at most once and never for a failed
   * registration.
   */
  private final AtomicBoolean registered;

  /**
   * Carries each worker thread's task start time from onBeforeExecute to onAfterExecute.
   */
  private final ThreadLocal<Long> startTime = new ThreadLocal<>();

  /**
   * These five counters are guarded by this object's monitor; every read and write happens in
   * synchronized code.
   */
  private int   startedTasks = 0;
  private int   rejectedTasks = 0;
  private int   completedTasks = 0;
  private long  totalCompletedTime = 0;
  private long  totalQueueTime = 0;


  //------------------------------------------------------------------------------------------------------------------
  // Creation
  //------------------------------------------------------------------------------------------------------------------

  /**
   * @return true if adding integer 'increment' to 'value' will result in an overflow for integer operations.
   */
  protected static boolean isIntOverflow(int value, int increment) {
    assert increment >= 0;
    // Subtracting instead of adding keeps the test itself from overflowing, given increment >= 0;
    // with value = MAX_VALUE - 1 and increment 1 the result is false, and with value = MAX_VALUE
    // it is true.
    return Integer.MAX_VALUE - increment < value;
  }


  /**
   * @return true if adding long 'increment' to 'value' will result in an overflow for long operations.
   */
  protected static boolean isLongOverflow(long value, long increment) {
    assert increment >= 0;
    // Same subtraction test as isIntOverflow, using long limits.
    return Long.MAX_VALUE - increment < value;
  }


  /**
   * Creates a statistics recorder
   *
   * @param threadPool is the pool to track.
   * @param runnableFactory generates the pooled tasks and reports their queue times.
   */
  public ThreadPoolExecutorStatistics(ThreadPoolExecutor threadPool, RunnableFactory runnableFactory) {
    this.threadPool = threadPool;
    // Decided once here; if the pool's queue is later replaced, this flag does not follow it.
    this.isSynchronousQueue = threadPool.getQueue() instanceof SynchronousQueue;
    this.isSingleThreaded = threadPool.getCorePoolSize() == 1 && threadPool.getMaximumPoolSize() == 1;
    this.runnableFactory = runnableFactory;
    // The cast requires the pool's factory to be a NamedSingleThreadFactory, otherwise the
    // constructor throws ClassCastException; the third pool built is named "Thread Pool 3 (" plus
    // the factory name plus ")".
    this.threadPoolName = "Thread Pool " + threadPoolCount.incrementAndGet() + " (" +
                          ((NamedSingleThreadFactory) threadPool.getThreadFactory()).getName() + ')';
    registered = new AtomicBoolean(false);

    try {
      // The pool name becomes the value of a single key property in the given domain, and the name
      // is distinct per instance because of the shared counter.
      jmxName = new ObjectName("Reflection X", "ThreadPoolExecutorStatistics", threadPoolName);
    } catch (MalformedObjectNameException e) {
      // Should never happen.
      throw new RuntimeException(e); // NOSONAR
    }

    // A registration failure is only logged, so construction still succeeds and the pool stays
    // usable without JMX.
    register();
  }


  private void register() {
    try {
      ManagementFactory.getPlatformMBeanServer().registerMBean(this, jmxName);
      registered.set(true);
    } catch (NotCompliantMBeanException | MBeanRegistrationException | InstanceAlreadyExistsException e) {
      logger.error(JMX_PROBLEM, e);
    }
  }


  public ObjectName getJmxName() {
    return jmxName;
  }


  public String getThreadPoolName() {
    return threadPoolName;
  }


  /**
   * Each getter takes the lock separately, so the task figures in one string need not come from
   * the same instant.
   */
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(getThreadPoolName());
    builder.append("; tasks(" +
                   "queued " + getTasksQueued() +
                   ", rejected " + getTasksRejected() +
                   ", started " + getTasksStarted() +
                   ", active " + getTasksActive() +
                   ", completed " + getTasksCompleted() +
                   ", avg run " + getTasksAverageRunTime() +
                   ", avg queue " + getTasksAverageQueueTime() + ')');
    builder.append("; threads(" +
                   "running " + getThreadsActive() +
                   ", completed " + getThreadsCompleted() +
                   ", most " + getThreadsHighWater() + ')');
    builder.append("; configured(" +
                   "core " + getConfiguredCoreThreads() +
                   ", max " + getConfiguredMaxThreads() +
                   ", timeout " + getConfiguredTimeout() +
                   ", appliesToCore=" + isConfiguredTimeoutAppliesToCoreThreads() + ')');
    return builder.toString();
  }


  //------------------------------------------------------------------------------------------------------------------
  // ExecutorService implementation. Each of these methods more or less feed right through to the thread pool
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public void execute(@NotNull Runnable command) {
    threadPool.execute(command);
  }


  @Override
  public void shutdown() {
    try {
      // Logging first captures the statistics before the pool stops; the finally block unregisters
      // even if shutdown throws.
      logger.info("Shutting down {}", toString());
      threadPool.shutdown();
    } finally {
      unregister();
    }
  }


  @Override
  @NotNull
  public List<Runnable> shutdownNow() {
    try {
      // The tasks that never started are returned to the caller; unregistering still runs in
      // finally.
      logger.info("Shutting down [now] {}", toString());
      return threadPool.shutdownNow();
    } finally {
      unregister();
    }
  }


  @Override
  public boolean isShutdown() {
    return threadPool.isShutdown();
  }


  @Override
  public boolean isTerminated() {
    return threadPool.isTerminated();
  }


  @Override
  public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
    return threadPool.awaitTermination(timeout, unit);
  }


  @Override
  @NotNull
  public <T> Future<T> submit(@NotNull Callable<T> task) {
    return threadPool.submit(task);
  }


  @Override
  @NotNull
  public <T> Future<T> submit(@NotNull Runnable task, T result) {
    return threadPool.submit(task, result);
  }


  @Override
  @NotNull
  public Future<?> submit(@NotNull Runnable task) {
    return threadPool.submit(task);
  }


  @Override
  @NotNull
  public <T> List<Future<T>> invokeAll(@NotNull Collection<? extends Callable<T>> tasks) throws InterruptedException {
    return threadPool.invokeAll(tasks);
  }


  @Override
  @NotNull
  public <T> List<Future<T>> invokeAll(@NotNull Collection<? extends Callable<T>> tasks, long timeout,
                                       @NotNull TimeUnit unit)
          throws InterruptedException {
    return threadPool.invokeAll(tasks, timeout, unit);
  }


  @Override
  @NotNull
  public <T> T invokeAny(@NotNull Collection<? extends Callable<T>> tasks) throws InterruptedException,
                                                                                  ExecutionException {
    return threadPool.invokeAny(tasks);
  }


  @Override
  public <T> T invokeAny(@NotNull Collection<? extends Callable<T>> tasks, long timeout, @NotNull TimeUnit unit)
          throws InterruptedException, ExecutionException, TimeoutException {
    return threadPool.invokeAny(tasks, timeout, unit);
  }


  //------------------------------------------------------------------------------------------------------------------
  // Task State Change Callbacks
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public void onBeforeExecute(Thread t, Runnable r) {
    // The queue time is looked up before taking the lock, so the factory call does not hold up
    // other updates.
    long queueTime = runnableFactory.getQueueTime(r);

    synchronized (this) {
      // Rollover?
      if (isIntOverflow(startedTasks, 1) || isLongOverflow(totalQueueTime, queueTime)) {
        // A reset clears every task counter, not just the one about to overflow, so the averages
        // stay consistent; resetTasks is reentrant under this lock.
        resetTasks();
      }

      startedTasks++;
      totalQueueTime += queueTime;
    }

    // We can use a ThreadLocal here without synchronization because this method and onAfterExecute()
    // run on the same thread for each task.

    startTime.set(Time.milliTime());
  }


  @Override
  public void onAfterExecute(Runnable r, Throwable t) {
    // The elapsed milliseconds are measured against the start time that onBeforeExecute stored on
    // this same thread.
    long runTime = Time.milliTime() - startTime.get();

    synchronized (this) {
      // Rollover?
      if (isIntOverflow(completedTasks, 1) || isLongOverflow(totalCompletedTime, runTime)) {
        resetTasks();
      }

      completedTasks++;
      // A reset between a task's start and its end can leave completed above started, for example
      // 0 started and 1 completed; raising started keeps started >= completed.
      startedTasks = Math.max(startedTasks, completedTasks);
      totalCompletedTime += runTime;
    }
  }


  @Override
  public synchronized void onRejectedTask() {
    // Rollover?
    if (isIntOverflow(rejectedTasks, 1)) {
      resetTasks();
    }

    rejectedTasks++;
  }


  //------------------------------------------------------------------------------------------------------------------
  // Getters and setters
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public int getConfiguredCoreThreads() {
    return threadPool.getCorePoolSize();
  }


  @Override
  public int getConfiguredMaxThreads() {
    return threadPool.getMaximumPoolSize();
  }


  @Override
  public String getConfiguredTimeout() {
    long timeoutInMS = threadPool.getKeepAliveTime(TimeUnit.MILLISECONDS);
    // A keep-alive of zero or less is shown as "Never", and any other value as, for example,
    // "60000 ms".
    return timeoutInMS <= 0 ? NEVER_QUEUED : timeoutInMS + " ms";
  }


  @Override
  public boolean isConfiguredTimeoutAppliesToCoreThreads() {
    return threadPool.allowsCoreThreadTimeOut();
  }


  //----------------------------------------------------------------------------------------------------------------------
  // Metrics: Threads
  //----------------------------------------------------------------------------------------------------------------------

  @Override
  public int getThreadsActive() {
    // Counts live threads, busy or idle, not running tasks; getTasksActive gives the busy count.
    return threadPool.getPoolSize();
  }


  @Override
  public int getThreadsCompleted() {
    int result = 0;
    ThreadFactory factory = threadPool.getThreadFactory();

    // Only a NamedThreadFactory reports how many threads it created; for other factories the
    // result stays 0.
    if (factory instanceof NamedThreadFactory) {
      int startedCount = ((NamedThreadFactory) factory).getThreadCount();
      // Dead threads are those created minus those alive, so 10 created with 4 in the pool gives
      // 6.
      result = startedCount - getThreadsActive();
    }

    return result;
  }


  @Override
  public int getThreadsHighWater() {
    return threadPool.getLargestPoolSize();
  }

  //----------------------------------------------------------------------------------------------------------------------
  // Metrics: Tasks
  //----------------------------------------------------------------------------------------------------------------------

  @Override
  public String getTasksQueued() {
    // Returned as a string so a synchronous pool can report "Never" instead of a number.
    return isSynchronousQueue ? NEVER_QUEUED : "" + threadPool.getQueue().size();
  }

  @Override
  public synchronized int getTasksRejected() {
    return rejectedTasks;
  }

  @Override
  public int getTasksActive() {
    return threadPool.getActiveCount();
  }

  @Override
  public synchronized int getTasksCompleted() {
    return completedTasks;
  }

  @Override
  public synchronized int getTasksStarted() {
    return startedTasks;
  }

  @Override
  public synchronized String getTasksAverageRunTime() {
    // Integer division truncates, so 3 tasks totalling 10 ms give "3 ms"; with no completions the
    // result is "".
    return completedTasks != 0 ? totalCompletedTime / completedTasks + " ms" : "";
  }


  @Override
  public synchronized String getTasksAverageQueueTime() {
    // The queue-time average divides by started tasks, because queue time is added when a task
    // starts.
    return startedTasks != 0 ? totalQueueTime / startedTasks + " ms" : "";
  }


  @Override
  public final synchronized void resetTasks() {
    // Logs the values being discarded before clearing them.
    logger.info("Resetting {}", toString());

    startedTasks = 0;
    rejectedTasks = 0;
    completedTasks = 0;
    totalCompletedTime = 0;
    totalQueueTime = 0;
  }


  @Override
  public void setConfiguredMaxThreads(int max) {
    // Throws only for a change away from 1; setting 1 again on a single-threaded pool is allowed.
    if (isSingleThreaded && max != 1) {
      throw new IllegalArgumentException("The maximum thread count cannot be changed on thread pools constructed as single-threaded");
    }
    threadPool.setMaximumPoolSize(max);
  }


  /**
   * Numeric twin of getTasksQueued for callers that need arithmetic; a synchronous queue counts as
   * 0.
   */
  public int getTasksQueuedNum() {
    return isSynchronousQueue ? 0 : threadPool.getQueue().size();
  }


  private void unregister() {
    try {
      // getAndSet makes only the first of several shutdown calls unregister; later calls find
      // false and skip.
      if (registered.getAndSet(false)) {
        ManagementFactory.getPlatformMBeanServer().unregisterMBean(jmxName);
      }
    } catch (InstanceNotFoundException | MBeanRegistrationException e) {
      logger.error(JMX_PROBLEM, e);
    }
  }
}
