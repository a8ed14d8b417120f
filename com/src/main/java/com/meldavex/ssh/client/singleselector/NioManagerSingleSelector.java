/*
 * Makes every session's NioManager share one static Selector, driven by a single daemon thread
 * that starts when the class is first initialised. Registration changes are applied only on that
 * thread. Calls from other threads are wrapped in Runnables, put on a concurrent queue and
 * followed by a selector wakeup, and the thread drains the queue before each select. Housekeeping
 * requests go through the same queue, so they also run on the selector thread, in order with the
 * registration tasks.
 */
package com.meldavex.ssh.client.singleselector;

import com.meldavex.ssh.client.ChannelReader;
import com.meldavex.ssh.client.ChannelWriter;
import com.meldavex.ssh.client.NioManager;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.log.Logger;
import com.meldavex.ssh.log.PrintStreamLogger;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.Selector;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NioManagerSingleSelector extends NioManager
{
  private final static Selector NIO_SELECTOR;
  private final static Queue<Runnable> PENDING_TASK_QUEUE = new ConcurrentLinkedQueue<Runnable>();
  private final static Thread SELECTOR_THREAD;

  /**
   * One Runnable per manager, reused each time housekeeping is queued, so repeated requests add
   * the same object to the queue rather than new ones.
   */
  private final Runnable housekeepingTask;
  
  private final static Logger SYSTEM_LOGGER = new PrintStreamLogger(System.err, 3);

  static {
    Selector theSelector;
    
    try {
      theSelector = Selector.open();
    }
    catch (IOException e) {
      // If the selector cannot be opened, class initialisation fails and no instance of this class
      // can be created.
      throw new UnsupportedOperationException("Failed to create shared Selector.", e);
    }
    
    NIO_SELECTOR = theSelector;
    
    SELECTOR_THREAD = new Thread(new SelectorThread(), "Shared SSH-API Selector");
    // Daemon, so this shared thread never keeps the JVM running on its own.
    SELECTOR_THREAD.setDaemon(true);
    SELECTOR_THREAD.start();
  }
  
  public NioManagerSingleSelector(Session session)
  {
    super(session, NIO_SELECTOR);
    
    // The property is only read and logged here.
    boolean allowSynchronizedTasks = "true".equalsIgnoreCase(System.getProperty("ssh-api.allow.synchronized.tasks", "false"));
    session.getLogger().debug("Allow Synchronized Tasks = " + allowSynchronizedTasks);
    
    housekeepingTask = new Runnable() {
      @Override
      public void run() {
        NioManagerSingleSelector.this.housekeeping();
      }
    };
  }

  @Override
  public void registerForReadable(final SelectableChannel channel, final ChannelReader channelReader) throws ClosedChannelException {
    
    // Registering a channel with a Selector blocks while another thread is inside select, so
    // off-thread calls are deferred; the queued task calls this method again on the selector
    // thread, where it takes the direct branch.
    if ( isOnSelectorThread() ) {
      super.registerForReadable(channel, channelReader);
    }
    else {
      // Checked on the caller's thread so the caller still gets ClosedChannelException; if the
      // channel closes before the queued task runs, the task only logs a warning.
      if ( !channel.isOpen() )
        throw new ClosedChannelException();

      queueTask(new Runnable() {
        @Override
        public void run() {
          try {
            NioManagerSingleSelector.this.registerForReadable(channel, channelReader);
          } catch (ClosedChannelException e) {
            NioManagerSingleSelector.this.session.getLogger().warn("Unable to register key for channel, channel is closed");
          }
        }
      });
    }
  }

  @Override
  public void unregisterForReadable(final SelectableChannel channel) {
    if ( isOnSelectorThread() ) {
      super.unregisterForReadable(channel);
    }
    else {
      // Deferred in the same way as registration, so key changes are made only on the selector
      // thread between selects.
      queueTask( new Runnable() {
        @Override
        public void run() {
          NioManagerSingleSelector.this.unregisterForReadable(channel);
        }
      } );
    }
  }

  @Override
  public void registerForWritable(final SelectableChannel channel, final ChannelWriter channelWriter) throws ClosedChannelException {
    if ( isOnSelectorThread() ) {
      super.registerForWritable(channel, channelWriter);
    }
    else {
      if ( !channel.isOpen() )
        throw new ClosedChannelException();

    queueTask(new Runnable() {
      @Override
      public void run() {
        try {
          NioManagerSingleSelector.this.registerForWritable(channel, channelWriter);
        } catch (ClosedChannelException e) {
          NioManagerSingleSelector.this.session.getLogger().warn("Unable to register key for channel, channel is closed");
        }
      }
    });
    }
  }

  @Override
  public void unregisterForWritable(final SelectableChannel channel) {
    if ( isOnSelectorThread() ) {
      super.unregisterForWritable(channel);
    }
    else {
      queueTask( new Runnable() {
        @Override
        public void run() {
          NioManagerSingleSelector.this.unregisterForWritable(channel);
        }
      } );
    }
  }

  @Override
  public void taskAdded() {
    // Queuing housekeeping both runs it on the selector thread and wakes the selector, so it
    // happens without waiting for I/O.
    queueTask(housekeepingTask);
  }

  @Override
  public void noMoreChannels() {
    queueTask(housekeepingTask);
  }

  private static void handlePendingQueue() throws Exception {
    // Drains until the queue is empty, so tasks added while draining also run in this pass; if one
    // throws, the rest stay queued and run on the next loop turn after the exception is logged.
    while ( ! PENDING_TASK_QUEUE.isEmpty() ) {
      Runnable theQueueEntry = PENDING_TASK_QUEUE.remove();
      theQueueEntry.run();
    }
  }
  
  private static void queueTask(Runnable action) {
    PENDING_TASK_QUEUE.add(action);
    // Wakeup makes a blocked select return so the loop reaches handlePendingQueue promptly; if no
    // select is in progress, the next one returns at once.
    NIO_SELECTOR.wakeup();
  }

  private static boolean isOnSelectorThread() {
    return Thread.currentThread() == SELECTOR_THREAD;
  }
  
  private static final class SelectorThread implements Runnable {
    @Override
    public void run() {
      // Loops until the shared selector is closed; each exception is logged and the loop continues
      // instead of ending the thread.
      while (NIO_SELECTOR.isOpen()) {
        try {
          handlePendingQueue();
          select(NIO_SELECTOR, SYSTEM_LOGGER);
        }
        catch (Exception e) {
          SYSTEM_LOGGER.warn("Exception encountered while processing selector", e);
        }
      }
    }
  }
}
