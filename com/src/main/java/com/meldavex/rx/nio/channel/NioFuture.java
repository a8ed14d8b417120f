/*
 * Adapts an ObservableFuture and a notifier executor through FutureAdapter, and adds a blocking
 * getter that maps failures onto this package's exceptions.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.executor.FutureAdapter;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NioFuture<Type> extends FutureAdapter<Type> {
  private static final Logger logger = LogManager.getLogger();

  public NioFuture(ObservableFuture<Type> future, NioExecutor notifierExecutor) {
    super(future, notifierExecutor);
  }

  /**
   * Keeps waiting through interrupts and remembers them, then restores the thread's interrupt flag
   * once a result or exception leaves the loop.
   */
  protected final Type getImpl() throws NioException {
    boolean interrupted = false;
    try {
      for (;;) {
        try {
          return get();
        }
        catch (InterruptedException e) {
          interrupted = true;
        }
        catch (CancellationException e) {
          throw new NioException(e);
        }
        catch (ExecutionException e) {
          // A NioException cause is handed to its rethrow, and a MalformedAddressException cause
          // is rethrown as a new one. Any other cause, or a rethrow that returns, is logged and
          // becomes an IllegalStateException, while cancellation becomes a NioException.
          if (e.getCause() instanceof NioException) {
            ((NioException)e.getCause()).rethrow(e);
          }
          else if (e.getCause() instanceof MalformedAddressException) {
            throw new MalformedAddressException(e.getMessage(), e);
          }
          logger.warn(getClass().getSimpleName() + " resulted an unexpected exception: ", e);
          throw new IllegalStateException(e);
        }
      }
    }
    finally {
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
