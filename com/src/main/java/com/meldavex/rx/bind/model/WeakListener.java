/*
 * Weak reference to a listener that registers itself with some source and unregisters either on
 * demand or after the listener has been collected. All instances share one lazily created
 * reference queue. A Swing timer drains that queue every two seconds and unregisters each cleared
 * entry that is still registered. Subclasses supply registerImpl and unregisterImpl, and the
 * registered flag ensures each of them runs only once for each change of state.
 */
package com.meldavex.rx.bind.model;

import com.meldavex.rx.util.shutdown.VMShutdownManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class WeakListener<ListenerType> extends WeakReference<ListenerType> {


    private static final Logger logger = LogManager.getLogger();

    /**
     * Created on the first construction and guarded by the class lock, which is the same lock the
     * timer uses when polling.
     */
    private static ReferenceQueue queue = null;

    private static synchronized ReferenceQueue getReferenceQueue() {
        if (queue == null) {
            queue = new ReferenceQueue();

            // Periodically unregisters listeners whose referents have been collected
            final Timer timer = new Timer(2000, new ActionListener() {

                @SuppressWarnings("unchecked")
                public void actionPerformed(ActionEvent event) {
                    while (true) {

                        final WeakListener listener;
                        synchronized (WeakListener.class) {
                            listener = (WeakListener) queue.poll();
                        }

                        if (listener == null) {
                            return;
                        }

                        // Skips entries that were already unregistered, for example by an explicit
                        // unregister call after their referent was cleared.
                        if (listener.registered.get()) {
                            logger.trace("Unregistering weak listener: {}", listener);
                            listener.unregister();
                        }

                    }
                }
            });
            timer.start();

            // Stops the cleanup timer when the VM shuts down.
            VMShutdownManager.INSTANCE.addShutdownListener(new Runnable() {
                public void run() {
                    timer.stop();
                }
            });


        }
        return queue;
    }

    private final AtomicBoolean registered = new AtomicBoolean(false);

    public WeakListener(ListenerType listener) {
        // The queue is set up before the null check, so a null listener throws only after the
        // super constructor has run.
        super(listener, getReferenceQueue());
        if (listener == null) {
            throw new RuntimeException("listener should not be null");
        }
    }

    protected final void register() {
        // getAndSet makes only the first call after construction or after unregister run
        // registerImpl; repeated calls do nothing.
        if (!registered.getAndSet(true)) {
            registerImpl();
        }
    }

    protected abstract void registerImpl();

    public final void unregister() {
        // Only the change from true to false calls unregisterImpl, so the timer and an explicit
        // call can never remove the listener twice.
        if (registered.getAndSet(false)) {
            unregisterImpl();
        }
    }

    protected abstract void unregisterImpl();

}
