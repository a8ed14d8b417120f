package com.meldavex.rx.nio.channel;

/**
 * Callback for a channel whose connection attempt can be completed.
 */
public interface ChannelConnector {

    /**
     * Called when a connect operation can be finished.
     */
    void onConnect();
}
