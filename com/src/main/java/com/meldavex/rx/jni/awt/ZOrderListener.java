package com.meldavex.rx.jni.awt;

import java.util.EventListener;

/**
 * Listener for the z-order changed event. A ZOrderEvent is thrown when an AWT window's position in the z-order changes.
 * <p/>
 * Listeners are required to implement windowChanged.
 */
public interface ZOrderListener extends EventListener {
    /**
     * Called with the event whose getBelowWindow() is null when the window is now topmost.
     */
    void windowChanged(ZOrderEvent zOrderEvent);
}
