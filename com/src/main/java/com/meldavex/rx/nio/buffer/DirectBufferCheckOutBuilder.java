/*
 * Builds DirectBufferCheckOut records; each builder creates one verifier, so every build() from
 * the same builder shares it.
 */
package com.meldavex.rx.nio.buffer;

import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;

public class DirectBufferCheckOutBuilder {
    /**
     * Created along with the builder, before any ID is set.
     */
    private final DestructVerifier destructVerifier = DebugFactory.buildDestructVerifier(this);
    private Integer bufferID;

    public DirectBufferCheckOutBuilder setBufferID(Integer value) {
        this.bufferID = value;
        return this;
    }

    public DirectBufferCheckOut build() {
        return new DirectBufferCheckOut(bufferID, destructVerifier);
    }
}
