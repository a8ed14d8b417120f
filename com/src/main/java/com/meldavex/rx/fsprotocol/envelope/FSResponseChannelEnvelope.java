/*
 * Base for every response-channel envelope: subclasses supply only getType, while addRef and
 * release do nothing and isShutdown always reports false.
 */
package com.meldavex.rx.fsprotocol.envelope;

import com.meldavex.rx.nio.envelope.Envelope;

public abstract class FSResponseChannelEnvelope implements Envelope {

    public abstract FSResponseType getType();

    @Override
    public void addRef() {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

}
