package com.meldavex.rx.jni.awt;

import java.awt.Window;

/**
 * Implemented by an AWT top level Window which allows the z-order to be manipulated and listened to.
 * <p/>
 * Z-order is the order of windows displayed on the screen front to back.
 */
public interface ZOrderable {
    /**
     * Return the Window. This is just a convenient way to avoid using downcasts all over the place.
     */
    Window getWindow();

    /**
     * Request to set the window immediately underneath the specified window in the z-order.
     *
     * @param lowerWindow window to place this window below
     * @return false if the reorder request cannot be completed.
     */
    boolean setZOrder(Window lowerWindow);

    /**
     * Add a listener to receive z-order change notifications.
     */
    void addZOrderListener(ZOrderListener listener);

    /**
     * Remove a z-order change notification listener.
     */
    void removeZOrderListener(ZOrderListener listener);
}
