package com.meldavex.rx.xserver.dix;

/**
 * Listener interface for events from individual XServer instances.
 */
public interface XServerListener {

    /**
     * The server notified its clients of impending closure.
     * The listener may well be stopped (here or otherwise) on return from this method.
     */
    void serverClosing(XServerNotification evt);
}
