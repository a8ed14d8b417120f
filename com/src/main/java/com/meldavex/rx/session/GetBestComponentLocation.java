/*
 * Runs a blocking locator query for a host on a shared background thread pool and exposes the
 * answer as an ObservableFuture. submit builds the task, starts the query and returns the task
 * itself as the future. The pool thread then completes that future with the factory, or with
 * whatever the query threw.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.StaticExecutorService;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class GetBestComponentLocation extends AsyncTask<ClientConnectorFactory> {

   /**
    * One pool is shared by every instance and built through StaticExecutorService's create hook.
    * The SynchronousQueue holds no tasks, so each query is handed directly to a pool thread rather
    * than queued.
    */
   private static StaticExecutorService backgroundExecutor = new StaticExecutorService() {
      @Override
      protected ExecutorService create() {
         NamedThreadFactory threadFactory = new NamedThreadFactory("GetBestClientConnectorLocation", true);
         return ThreadPoolExecutorFactory.build(0, Integer.MAX_VALUE,
                                                60L, TimeUnit.SECONDS,
                                                new SynchronousQueue<Runnable>(),
                                                threadFactory, false);
      }
   };

   private final ClientConnectorLocator locator;
   private final String host;

   static ObservableFuture<ClientConnectorFactory> submit(NioExecutor executor,
                                                          ClientConnectorLocator locator,
                                                          String host,
                                                          Logger logger) {

      GetBestComponentLocation task = new GetBestComponentLocation(executor, logger, locator, host);
      // Starts the query before returning, so callers get a future whose work is already under
      // way.
      task.execute();
      return task;
   }

   private GetBestComponentLocation(NioExecutor executor, Logger logger, ClientConnectorLocator locator, String host) {
      super(executor, logger);
      this.locator = locator;
      this.host = host;
   }

   private void execute() {
      backgroundExecutor.execute(new Runnable() {
         public void run() {
            // Catches Throwable so that any failure, errors included, reaches the future instead
            // of leaving it never completed.
            try {
               // Long running blocking operation
               ClientConnectorFactory factory = locator.getBestLocation(host);
               setResult(factory);
            } catch (Throwable e) {
               setException(e);
            }
         }
      });
   }

   @Override
   @NotNull
   public String toString() {
      return "GetBestComponentLocation";
   }

}
