package com.meldavex.rx.jni.awt;

import java.awt.Toolkit;
import java.awt.event.ComponentEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runnable that posts an AWT component event to the system event queue, provided its component is still
 * displayable.
 */
class PostComponentEvent implements Runnable {
    /**
     * Posts the event only if its component is still displayable at run time, not when the
     * runnable was created.
     */
    private static final Logger logger = LogManager.getLogger();
    private final ComponentEvent event;

    PostComponentEvent(ComponentEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        // The check runs on the thread that calls run(), so a component disposed in between is
        // seen here. Its event is dropped and never reaches the queue.
        if (event.getComponent().isDisplayable()) {
            // postEvent only queues the event; it is dispatched later on the event dispatch
            // thread.
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Dropping AWT event for undisplayable component: {}", event.getComponent());
            }
        }
    }
}
