package com.meldavex.ssh.client;

import com.meldavex.ssh.client.singleselector.NioManagerSingleSelector;
import com.meldavex.ssh.log.Logger;
import com.meldavex.ssh.message.DisconnectMessage;
import com.meldavex.ssh.util.Pk_RXSSH;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * NioManager is in charge of handling NIO events triggered by one (or more) selectors.
 * 
 * If the application provides a selector, that selector handles the session's NIO events.
 * If no selector is provided, a single static selector is used.
 * 
 */
public abstract class NioManager {
    /**
     * The I/O selector
     */
    protected final Selector selector;

    /**
     * The session
     */
    protected final Session session;
    
    /**
     * The queue of tasks to perform after a loop
     */
    private final LinkedList<Runnable> taskQueue = new LinkedList<Runnable>();
    
    
    /**
     * Creates the appropriate distpatcher
     * @param session the session
     * @param selector (if null, then use the static selector)
     * @return the NIO manager
     */
    public static NioManager create(Session session, Selector selector) {
    	// Null means the application supplied no selector, so the session uses the shared static
    	// selector.
    	if (selector == null) {
    		session.getLogger().info("No selector provided, will use a single static NIO selector");
    		return new NioManagerSingleSelector(session);
    	}
    	return new NioManagerDefault(session, selector);
    }
    /**
     * Constructor
     * 
     * @param session The session
     * @param selector The NIO selector
     */
    protected NioManager(Session session, Selector selector) {
        this.session = session;
        this.selector = selector;
    }


	/**
     * Register to be notified when the specified channel is readable.
     *
     * @param channel The channel to register
     * @param channelReader The handler for readable notifications
     * @throws ClosedChannelException if the channel is closed
     */
    public void registerForReadable(SelectableChannel channel, ChannelReader channelReader) throws ClosedChannelException {
        // The key starts with no interest. setInputHandler adds OP_READ and leaves any write
        // interest as it is.
        registerKeyForNIO(channel).setInputHandler(channelReader);
    }

    /**
     * Stop monitoring the specified channel for input. The specified handler (if any) will no longer be called.
     *
     * @param channel The channel to unregister
     */
    public void unregisterForReadable(SelectableChannel channel) {
        // keyFor returns null if the channel was never registered with this selector, and then
        // there is nothing to clear. Otherwise the key stays registered, with only OP_READ
        // removed.
        SelectionKey key = channel.keyFor(selector);

        if(key != null) {
            NioHandler nioHandler = (NioHandler) key.attachment();
            nioHandler.setInputHandler(null);
        }
    }

    /**
     * Register to be notified when the specified channel is writable.
     *
     * @param channel The channel to register
     * @param channelWriter The handler for writable notifications
     * @throws ClosedChannelException if the channel is closed
     */
    public void registerForWritable(SelectableChannel channel, ChannelWriter channelWriter) throws ClosedChannelException {
        registerKeyForNIO(channel).setOutputHandler(channelWriter);
    }

    /**
     * Register a channel for NIO and return the NIO handler to set the read/write handlers
     *
     * @param channel The channel of interest
     * @return NioHandler The NioHandler for the channel
     * @throws ClosedChannelException If the channel is closed
     */
    private NioHandler registerKeyForNIO(SelectableChannel channel) throws ClosedChannelException {
        SelectionKey key = channel.keyFor(selector);
        NioHandler nioHandler;

        if(key == null) {
            // Registered with interest 0. The handlers add OP_READ or OP_WRITE. A closed channel
            // throws ClosedChannelException here.
            key = channel.register(selector, 0);
            nioHandler = new NioHandler(session,channel, key);
            // One NioHandler is attached per channel and selector, and it is reused by every later
            // registration.
            key.attach(nioHandler);
        } else {
            nioHandler = (NioHandler) key.attachment();
        }

        return nioHandler;
    }

    /**
     * Stop monitoring the specified channel for output. The specified handler (if any) will no longer be called.
     *
     * @param channel The channel to unregister
     */
    public void unregisterForWritable(SelectableChannel channel) {
        SelectionKey key = channel.keyFor(selector);

        if(key != null) {
            NioHandler nioHandler = (NioHandler) key.attachment();
            nioHandler.setOutputHandler(null);
        }
    }

    /**
     * perform a selection.
     *
     * @param selector The selector
     * @param logger The session logger
     */
    public static void select(Selector selector, Logger logger) {
        try {
            // Do a blocking select
            selector.select();

            // Keys stay in the selected set until removed. The it.remove() below is what marks a
            // key as handled.
            Set<SelectionKey> keys = selector.selectedKeys();
            Iterator<SelectionKey> it = keys.iterator();
            while(it.hasNext()) {
                processSelectionKey(it.next(), logger);

                // Stop if the selector was closed while processing the key
                if(!selector.isOpen()) {
                    // The current key is not removed. Once the selector is closed, nothing more is
                    // processed.
                    return;
                }

                // Remove the key so we know it has been handled
                // (otherwise we will assume it it still
                // ready to be processed)
                it.remove();
            }
        } catch(IOException e) {
            logger.warn("Caught unexpected IOException", e);
        }
    }

    /**
     * Process the specified events
     *
     * @param key The selector key
     *
     * @param logger the logger to use for messages
     */
    private static void processSelectionKey(SelectionKey key,Logger logger) {
        // A cancelled key is logged and skipped, so the remaining selected keys are still
        // processed.
        try {
            // Is the channel readable?
            if(key.isValid() && key.isReadable()) {
                // Call the handler for this channel
                NioHandler handler = (NioHandler) key.attachment();
                // The reader may cancel the key, so isValid is checked again before the write
                // step.
                handler.onReadable();
            }

            if(key.isValid() && key.isWritable()) {
                // Is the channel writable?
                // Call the handler for this channel
                NioHandler handler = (NioHandler) key.attachment();
                handler.onWritable();
            }
        } catch(CancelledKeyException e) {
            // If the key was cancelled, we log a warning but ignore
            logger.warn("Caught unexpected CancelledKeyException",e);
        }
    }

    /**
     * Wakeup the I/O loop if it is waiting on I/O.
     */
    public void wakeup() {
        selector.wakeup();
    }

    /**
     * Close the selector.
     */
    public void close() {}

    /**
     * Start the session threads
     */
    public void start() {}
    
    /**
     * Add a session task. Session tasks are run in the session threads
     *
     * @param runnable The task
     * @throws NotConnectedException if the session was not connected
     */
    public synchronized void addTask(Runnable runnable) throws NotConnectedException {
        Logger logger = session.getLogger();

        // Refuse the task if the session is not connected
        if(session.getState() != Pk_RXSSH.SESSION_STATE_CONNECTED) {
            if(logger.isDebugEnabled()) {
                logger.debug("Task not queued because the session is not connected: " + runnable);
            }

            throw new NotConnectedException();
        }

        // If the task queue wasn't empty, wakeup will be called later.
        boolean wakeup = taskQueue.isEmpty();
        // A wakeup is sent only for the first task. A non-empty queue means housekeeping has not
        // yet drained an earlier wakeup.
        taskQueue.add(runnable);
        if(logger.isDebugEnabled()) {
            logger.debug("Queued task: " + runnable);
        }
        // A hook for subclasses. It is called while this object's lock is held, before the wakeup.
        taskAdded();

        if(wakeup) {
            // Makes a blocking select return at once, or the next select if none is in progress,
            // so the loop reaches housekeeping.
            wakeup();
        }
    }

    /**
     * Get the next task to run.
     *
     * @return Runnable The next task
     */
    private synchronized Runnable getTask() {
        // Synchronized with addTask, so adding and taking never interleave on the LinkedList.
        return taskQueue.isEmpty() ? null : taskQueue.removeFirst();
    }

    /**
     * Runs the queued tasks and checks whether a close has completed.
     */
    protected void housekeeping() {
        Logger logger = session.getLogger();

    	try {
	        // Loop until the tasks queue is empty
	        while(!session.isExchangingKeys()) {
	            // While keys are being exchanged, tasks stay queued and run on a later pass.
	            Runnable runnable = getTask();
	
	            if(runnable == null) {
	                break;
	            }
	
	            if(logger.isDebugEnabled()) {
	                logger.debug("Running task: " + runnable);
	            }
	
	            // Runs without holding the queue lock, so other threads can keep adding tasks
	            // meanwhile.
	            runnable.run();
	        }
	
	        // If no channels remain, check whether the close has completed
	        if(session.isChannelsEmpty()) {
	            // Checked after every pass, including passes with no tasks.
	            session.checkIfCloseIsComplete();
	        }
    	} catch (Exception e)
    	{
    		// An exception from any task ends the session. A disconnect is sent, then close() is
    		// called, which does nothing in this base class.
    		logger.error("Session thread caught unexpected exception", e);
	        session.sendDisconnect(new DisconnectMessage(2, "Caught unexpected exception",
	                "en"));
	        close();
    	}
	}

	
	/**
     * Returns whether the task queue is empty or not
     * @return whether the task queue is empty
     */
    public boolean isTaskQueueEmpty() {
		return taskQueue.isEmpty();
	}
	/**
     * Called when a task is added.
     */
    public void taskAdded() {
    }
	
	/**
     * Called when there are no more channels
     */
    public void noMoreChannels() {
    }

}
