package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.ChannelRequestFailedException;

/**
 * A task to attempt to submit a CHANNEL_REQUEST message
 */
public interface ChannelRequestTask {
    /**
     * Wait for the result of running the task. 
     *
     * @throws InterruptedException If this thread was interrupted
     * @throws NotConnectedException If the session was not connected
     * @throws ChannelRequestFailedException If the channel request failed
     */
    void await() throws InterruptedException, NotConnectedException, ChannelRequestFailedException;
}
