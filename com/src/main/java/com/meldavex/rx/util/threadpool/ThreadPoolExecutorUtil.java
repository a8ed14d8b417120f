package com.meldavex.rx.util.threadpool;

import com.meldavex.rx.launcher.HeapDumper;
import com.meldavex.rx.launcher.LogConfig;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.StaticScheduledExecutorService;
import com.meldavex.rx.util.SystemProperties;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadPoolExecutorUtil {
  private static final Logger logger = LogManager.getLogger();

  /**
   * Falls back to "0" when process.id is unset. setDumpFileForServiceProcess may later replace
   * this path.
   */
  private static File threadPoolDumpFile =
          new File(LogConfig.getArtifactsDirectory(SystemProperties.ServiceContext.isTrue()),
                   "pid_" + System.getProperty("process.id", "0").trim() + "_thread_pool.hprof");


  public static final StaticScheduledExecutorService threadPoolMonitorTimer = new StaticScheduledExecutorService(true) {
    @Override
    protected
    ScheduledExecutorService create() {
      return new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("ThreadPoolMonitor", true));
    }
  };


  public static void setDumpFileForServiceProcess(final String serviceProcessPrefix, final int listenPort) {
    // The monitor timer has a single thread, so this write happens on the thread that later reads
    // the path in MonitorForStalledPool.run. That ordering holds even though the field is not
    // volatile.
    threadPoolMonitorTimer.execute(new Runnable() {
      @Override
      public void run() {
        threadPoolDumpFile = new File(LogConfig.getLogDirectory(true),
                                      serviceProcessPrefix + '_' + listenPort + "_thread_pool.hprof");
        logger.debug("Thread pool monitor will write heap dumps to: {}", threadPoolDumpFile.getAbsolutePath());
      }
    });
  }


  /*
   * Just so we don't accidentally try to init this class.
   */
  private ThreadPoolExecutorUtil() {
  }

  /**
   * The monitor runs as a runnable on the monitor timer thread pool, and on subsequent executions of itself checks the
   * pool for a lack of progress. If the pool stays at its maximum thread count with accepted tasks outstanding and
   * nothing has completed since the previous check, it logs the pool statistics, writes a heap dump and stops
   * rescheduling itself.
   */
  public static class MonitorForStalledPool implements Runnable {
    //------------------------------------------------------------------------------------------------
    // Data members
    //------------------------------------------------------------------------------------------------

    private static final int STALLED_CHECK_SECS = 60;

    /**
     * Weak, so the monitor does not keep an abandoned pool alive. Once the pool is collected, run
     * returns and stops rescheduling.
     */
    private final WeakReference<ThreadPoolExecutorStatistics> statisticsRef;

    private boolean wasAtMaxThreads = false;

    /**
     * The -1 values only seed the first comparison. Because wasAtMaxThreads starts false, a stall
     * needs at least two consecutive checks at maximum threads.
     */
    private int lastTotalCount = -1;
    private int lastCompletedCount = -1;


    //------------------------------------------------------------------------------------------------
    // Init and destruction
    //------------------------------------------------------------------------------------------------

    public MonitorForStalledPool(ThreadPoolExecutorStatistics statistics) {
      this.statisticsRef = new WeakReference<>(statistics);
    }


    public ScheduledFuture<?> scheduleWithTimer() {
      // A one-shot schedule. run reschedules only while no stall is found, so a stall is reported
      // once and monitoring then ends.
      return threadPoolMonitorTimer.schedule(this, STALLED_CHECK_SECS, TimeUnit.SECONDS);
    }


    //------------------------------------------------------------------------------------------------
    // Implement Runnable
    //------------------------------------------------------------------------------------------------

    @Override
    public void run() {
      ThreadPoolExecutorStatistics statistics = statisticsRef.get();
      if (statistics == null) {
        return;
      }
//      If the executor has been shut down there is no stall.
      if (statistics.isShutdown()) {
          return;
      }
//      The thread pool must be asked for the currently running count (as opposed to our internal pool size off the
//      thread factory) lest we get thrown off by threads which have completed and died.

      boolean isAtMaxThreads = statistics.getThreadsActive() >= statistics.getConfiguredMaxThreads();
      int currentStarted;
      int currentCompleted;
      int currentQueued;
      int currentRejected;
      // Locking on the statistics object waits out any callback update in progress, so started,
      // completed and rejected come from one consistent state.
      synchronized (statistics) {
        currentStarted = statistics.getTasksStarted();
        currentCompleted = statistics.getTasksCompleted();
        currentQueued = statistics.getTasksQueuedNum();
        currentRejected = statistics.getTasksRejected();
      }
      int currentTotal = currentQueued + currentStarted;
      // Rejections count as new demand. A reset between checks can drop the total below
      // lastTotalCount, which suppresses stall detection for that round.
      int currentTotalWithRejects = currentTotal + currentRejected;
//      If we were maxed out at max threads and still are, and new stuff has been accepted but none of that
//      has actually run (other than old stuff) we have a stall
      if (wasAtMaxThreads && isAtMaxThreads && currentTotal > currentCompleted &&
          currentTotalWithRejects > lastTotalCount &&
          currentCompleted == lastCompletedCount) {
        // Example: last check had total 50 and completed 40, and this one has total 55 and
        // completed 40 at maximum threads. That counts as a stall.
        logger.error(statistics.toString());

        String filePath = threadPoolDumpFile.getAbsolutePath();
        HeapDumper.dumpHeap(filePath);

        logger.error("Thread pool '{}' appears stalled; please forward this log and the heap dump at {} for analysis.",
                     statistics.getThreadPoolName(), filePath);
      } else {
        // The baseline moves only when no stall was found. Otherwise the monitor stops here
        // without rescheduling.
        wasAtMaxThreads = isAtMaxThreads;
        lastTotalCount = currentTotalWithRejects;
        lastCompletedCount = currentCompleted;
        scheduleWithTimer();
      }
    }
  }
}
