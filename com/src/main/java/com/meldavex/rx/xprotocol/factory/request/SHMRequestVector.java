/*
 * Picks the envelope factory for a shared-memory request from its one-byte request number alone,
 * ignoring the opcode argument. Numbers 0 through 5 are mapped contiguously and all others return
 * null; the class has no state, so the one static instance is reused for every lookup.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMAttachRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMCreatePixmapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMDetachRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMGetImageRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMPutImageRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMQueryVersionRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Factory Vector for SHM requests
 * <p/>
 */
public final class SHMRequestVector implements IRequestVector {

    public static final SHMRequestVector instance = new SHMRequestVector();

    public IRequestFactory getFactory(OpCode opcode, byte request) {
        // Masking with 0xff turns a negative byte into 128..255, so such input lands in the
        // default case instead of a negative label.
        switch (request & 0xff) {
            case 0:
                return MIT_SHMQueryVersionRequestEnvelope.factory;
            case 1:
                return MIT_SHMAttachRequestEnvelope.factory;
            case 2:
                return MIT_SHMDetachRequestEnvelope.factory;
            case 3:
                return MIT_SHMPutImageRequestEnvelope.factory;
            case 4:
                return MIT_SHMGetImageRequestEnvelope.factory;
            case 5:
                return MIT_SHMCreatePixmapRequestEnvelope.factory;
            default:
                // Unmapped numbers such as 6 give null, so callers must check the result before
                // using it.
                return null;
        }
    }
}
