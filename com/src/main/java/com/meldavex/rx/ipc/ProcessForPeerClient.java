package com.meldavex.rx.ipc;

import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;

/**
 * Client-side decorator that closes the invocation client once the peer service is released.
 */
public class ProcessForPeerClient extends ProcessForPeerDecorator {
    private final InvocationClient client;

    protected ProcessForPeerClient(final ProcessForPeer process, final InvocationClient client) {
        super(process);
        this.client = client;
    }

    @Override
    public void release() throws InvocationException {
        // The client is closed in finally, so it is closed even when release throws.
        try {
            super.release();
        } finally {
            client.close();
        }
    }
}
