package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.ChannelOpenFailedException;

/**
 * A task to attempt to connect a channel
 */
public interface ChannelConnectTask extends Task {
    /**
     * Wait for the result of running the task.
     *
     * @throws InterruptedException If this thread was interrupted
     * @throws NotConnectedException If the session was not connected
     * @throws ChannelOpenFailedException If the channel was not opened
     */
    void await() throws InterruptedException, NotConnectedException, ChannelOpenFailedException;
}
