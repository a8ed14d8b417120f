package com.meldavex.rx.session;

import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.ObservableFuture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps a list of active tasks.  Cleans up the list when tasks complete.
 *
 */
class TaskTracker implements Iterable<ObservableFuture> {
   private static final Logger logger = LogManager.getLogger();

   @NotNull
   private final List<ObservableFuture> tasks = new ArrayList<ObservableFuture>();

   /**
    * Adds a task to the tracker.
    *
    * @param task the task to track.
    */
   public void add(ObservableFuture task) {
      // Tasks that are already done are not tracked, so the list only ever gains pending tasks.
      if (!task.isDone()) {
         task.addListener(new TaskListener());
         tasks.add(task);
      }
   }

   /**
    * @return the tracked tasks.
    */
   public Iterator<ObservableFuture> iterator() {
      // This iterates the live list, which shrinks as tracked tasks complete.
      return tasks.iterator();
   }

   private class TaskListener implements FutureListener {
      /**
       * Called when the task completes.  The task is removed from the list of tracked tasks.
       *
       * @param future which completed.
       */
      public void done(Future future) {
         final boolean wasTracked = tasks.remove(future);
         // remove() is false if the task was never added or was already removed. That case is only
         // logged.
         if (!wasTracked) {
            logger.warn("Completed task not found: " + future);
         }
      }
   }
}
