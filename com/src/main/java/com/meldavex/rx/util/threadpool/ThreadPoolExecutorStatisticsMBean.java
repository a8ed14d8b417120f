package com.meldavex.rx.util.threadpool;

/**
 * The MBean interface to query/control the ThreadPoolExecutorStatistics
 */
public interface ThreadPoolExecutorStatisticsMBean {
  // Configuration items
  int     getConfiguredCoreThreads();
  int     getConfiguredMaxThreads();
  /**
   * "Never" also covers a keep-alive of zero.
   */
  String  getConfiguredTimeout();         // "Never" or "NNN ms"
  boolean isConfiguredTimeoutAppliesToCoreThreads();

  // Thread counts
  int getThreadsActive();
  int getThreadsCompleted();
  int getThreadsHighWater();

  // Task counts
  String  getTasksQueued();           // "Never" (for synchronous pools) or a number
  /**
   * This and the other task counters return to zero on resetTasks and on any counter rollover.
   */
  int     getTasksRejected();
  int     getTasksActive();
  int     getTasksCompleted();
  int     getTasksStarted();          // All of tasks that actually got run.

  // Task times
  // Averages are as a string so they can carry no-data information.
  String  getTasksAverageRunTime();   // "" if zero tasks have run.
  /**
   * Based on started tasks, so empty after a reset until a task starts.
   */
  String  getTasksAverageQueueTime(); // "" if zero tasks have been queued.

  // Setters and utilities.
  void  resetTasks();
  void  setConfiguredMaxThreads(int max);
}
