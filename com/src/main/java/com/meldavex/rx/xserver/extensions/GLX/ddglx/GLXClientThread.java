/*
 * Runs work for one GLX client on its own daemon thread and makes every caller wait until its task
 * has finished. The constructor builds a single-thread executor through the nested factory,
 * execute submits a task and then blocks, and setTerminate shuts that executor down.
 */
package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

//By necessity, this class needs to be thread-safe. Moreover, for correctness, running anything on this thread must be an atomic operation.
public class GLXClientThread implements Executor
{
  private static final Logger logger = LogManager.getLogger();

  private final ExecutorService executor;

  private static class GLXClientThreadFactory implements ThreadFactory
  {
    private final int index;

    private GLXClientThreadFactory(final int index) {this.index = index;}

    @NotNull
    @Override
    public Thread newThread(final Runnable r)
    {
      final Thread t = new Thread(r);
      // A daemon thread does not keep the JVM alive at exit.
      t.setDaemon(true);
      t.setName("GLX client " + index);
      return t;
    }
  }

  public GLXClientThread(final int index)
  {
    final GLXClientThreadFactory factory = new GLXClientThreadFactory(index);
    this.executor = Executors.newSingleThreadExecutor(factory);
  }

  public void setTerminate()
  {
    this.executor.shutdown();
  }

  @Override
  public synchronized void execute(final Runnable command)
  {
    final Future<?> future = this.executor.submit(command);
    // Exceptions thrown by the task arrive wrapped by get and are only logged. A rejection from
    // submit after setTerminate is outside the try and reaches the caller.
    try {future.get();} catch (Exception e) {GLXClientThread.logger.warn("GLXClientThread exception", e);}
  }
}
