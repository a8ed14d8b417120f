package com.meldavex.rx.nio.channel;

/**
 * Callback for a channel that has a connection ready to accept.
 */
public interface ChannelAcceptor {

    /**
     * Called when an accept operation would succeed.
     */
    void onAcceptable();
}
