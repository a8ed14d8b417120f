/*
 * Handles XIM_UNSET_IC_FOCUS and mirrors SetICFocusRequest: read decodes two CARD16 IDs into the
 * raw request, and runRequest resolves the context and clears its focus on both the input method
 * and the context. No reply is sent.
 */
package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimUnsetIcFocusRequest;

public class UnsetICFocusRequest implements IXimRequest {
    public final IMEClient imeClient;

    public final XIMInstance ximInstance;

    public final RawXimUnsetIcFocusRequest raw;

    public UnsetICFocusRequest(final IMEClient imeClient, final XIMInstance ximInstance,
            final RawXimUnsetIcFocusRequest raw) {
        super();
        this.imeClient = imeClient;
        this.ximInstance = ximInstance;
        this.raw = raw;
    }

    @Override
    public void runRequest() {
        final XICInstance inputContext = ximInstance.lookupIC(raw.inputContextID);
        // Focus is cleared on the input method before the context, the same order used when focus
        // is set.
        ximInstance.unsetICFocus(inputContext);
        inputContext.unsetICFocus();
    }

    // XIM_UNSET_IC_FOCUS
    public static IXimRequest read(final XByteBuffer buffer, final IMEClient imeClient,
            final XIMInstance ximInstance) {
        // The input method ID comes first on the wire and the input context ID second, so these
        // reads must stay in this order.
        final int inputMethodID = buffer.getCARD16();
        final int inputContextID = buffer.getCARD16();
        return new UnsetICFocusRequest(imeClient, ximInstance, new RawXimUnsetIcFocusRequest(inputMethodID,
                inputContextID));
    }
}
