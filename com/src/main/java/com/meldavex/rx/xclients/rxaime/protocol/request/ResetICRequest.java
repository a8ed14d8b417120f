/*
 * Handles XIM_RESET_IC: read parses the raw request, and runRequest finds the input context by its
 * ID within the input method and sends a reset reply for it. The reply carries no text, using a
 * shared zero-length array as its data.
 */
package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IXimReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimResetICReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimResetICRequest;

public class ResetICRequest implements IXimRequest {
    public final IMEClient imeClient;

    public final XIMInstance ximInstance;

    public final RawXimResetICRequest raw;

    public ResetICRequest(final IMEClient imeClient, final XIMInstance ximInstance, final RawXimResetICRequest raw) {
        super();
        this.imeClient = imeClient;
        this.ximInstance = ximInstance;
        this.raw = raw;
    }

    @Override
    public void runRequest() {
        // The context is resolved from the ID in the raw request, and the reply below takes its
        // input method ID and context ID from this object, not from the raw request.
        final XICInstance inputContext = ximInstance.lookupIC(raw.inputContextID);

		final IXimReply reply = new RawXimResetICReply(inputContext.ximInstance.getInputMethodID(),
				inputContext.inputContextID, EMPTY_BYTES);
		imeClient.sendReply(reply);
    }
    
    // XIM_RESET_IC
    public static IXimRequest read(final XByteBuffer buffer, final IMEClient client,
            final XIMInstance ximInstance) {
        return new ResetICRequest(client, ximInstance, RawXimResetICRequest.read(buffer));
    }

    /**
     * Zero-length payload passed as the reply data, so a reset returns no string. One instance is
     * shared because an empty array has no contents to change.
     */
    private static final byte[] EMPTY_BYTES = new byte[] {};
}
