package com.meldavex.rx.jni.awt;

import java.awt.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ZOrderableImpl is a utility implementation of the ZOrderable
 * interface.
 * <p>
 * The implementation methods are channeled through an instance of
 * ZOrderableImpl that delegates to the wrapped z-orderable.
 */
class ZOrderableImpl implements ZOrderable {

    /**
     * Logger shared by all instances of this class.
     */
    private static final Logger logger = LogManager.getLogger();

    private final ZOrderable window;

    /**
     * Head of the multicaster chain, or null when there are no listeners. Only read or replaced
     * while holding this object's monitor.
     */
    private ZOrderListener zorderListener;

    /**
     * Records whether this instance is registered with the z-order manager, so repeated
     * addNotify/removeNotify calls register and unregister only once.
     */
    private boolean hooked = false;

    /**
     * The first z-order change updates the manager but is not passed on to listeners. This flag is
     * cleared on that event.
     */
    private boolean isFirstEvent = true;

    /**
     * Constructs a ZOrderableImpl instance for the provided
     * window/component.
     *
     * @param window - the window/component this z-orderable instance
     *                 is responsible
     */
    ZOrderableImpl(ZOrderable window) {
        this.window = window;
    }

    /**
     * Returns this z-orderable's window/component.
     *
     * @return the window
     */
    @Override
    public Window getWindow() {

        return window.getWindow();
    }

    /**
     * Returns this z-orderable.
     *
     * @return the z-orderable instance
     */
    public ZOrderable getZOrderable() {

        return window;
    }

    /**
     * Notifies the view to stack below the window/component.
     *
     * @param insertBelow - the window/component to stack below, or null
     *                      to stack at top
     *
     * @return true on success, false on failure
     */
    @Override
    public boolean setZOrder(Window insertBelow) {
        // A missing native method yields false instead of an error that reaches the caller.
        try {
            logger.debug("Telling view to stack {} {}", window.getWindow(), (insertBelow == null) ? "at top" : "below " + insertBelow);
            boolean success = RxAWT.setZOrder(window.getWindow(), insertBelow);
            if (!success) {
                logger.warn("RxAWT.setZOrder() native method returned false.");
            }
            return success;
        }
        catch (java.lang.UnsatisfiedLinkError ignore) {
            logger.warn("RxAWT.setZOrder() native method not found in rxawt library!");
            return false;
        }
    }

    /**
     * Adds the provided listener to the list of z-order listeners.
     *
     * @param listener - the z-order listener to add, if null no action
     *                   is taken
     */
    @Override
    public synchronized void addZOrderListener(ZOrderListener listener) {
        if (listener == null) {
            return;
        }
        zorderListener = ZOrderEventMulticaster.add(zorderListener, listener);
    }

    /**
     * Removes the provided listener from the list of z-order listeners.
     *
     * @param listener - the z-order listener to remove, if null no action
     *                   is taken
     */
    @Override
    public synchronized void removeZOrderListener(ZOrderListener listener) {
        if (listener == null) {
            return;
        }
        zorderListener = ZOrderEventMulticaster.remove(zorderListener, listener);
    }

    /**
     * Routes the given z-order event to all registered listeners.
     *
     * @param e the z-order event to notify listeners
     */
    public void fireZOrderEvent(ZOrderEvent e) {
        ZOrderListener listener;
        // Takes a snapshot under the lock and notifies outside it, so listener callbacks never run
        // while holding this monitor.
        synchronized (this) {
            listener = zorderListener;
        }
        if (listener != null) {
            listener.windowChanged(e);
        }
    }

    /**
     * Registers this z-orderable instance with the z-order manager,
     * if it is not registered already.
     * <p>
     * This method should be called immediately after completing the
     * execution of Component.addNotify().
     * </p>
     */
    void afterAddNotify() {

        if (!hooked) {
            hooked = true;
            ZOrderManager.getInstance().add(this);
        }
    }

    /**
     * Unregisters this z-orderable instance from the z-order manager,
     * if it is registered.
     * <p>
     * This method should be called immediately before completing the
     * execution of Component.removeNotify().
     * </p>
     */
    void beforeRemoveNotify() {

        if (hooked) {
            hooked = false;
            ZOrderManager.getInstance().remove(this);
        }
    }

    /**
     * Processes the provided z-order event.
     *
     * @param e - the z-order event to process
     */
    void processEvent(ZOrderEvent e) {

        // Only the z-order changed id is handled. Any other id is logged and dropped.
        switch(e.getID()) {
            // z-order changed event
            case ZOrderEvent.ZORDER_CHANGED:

                // The manager is updated even for the first event, so its record stays current
                // although listeners are not told.
                boolean changed = ZOrderManager.getInstance().change(this, e.getBelowWindow());

                // The first notification is ignored and not propagated.
                //
                if (this.isFirstEvent) {
                    this.isFirstEvent = false;
                }
                else if (changed) {

                    fireZOrderEvent(e);
                }
                break;
            default:
                logger.warn("Unrecognized z-order event id: " + e.getID());
                break;
        }
    }

    @Override
    public String toString() {
        return window.toString();
    }
}
