/*
 * Handles XIM_SET_IC_FOCUS: read decodes two CARD16 fields straight into the raw request, and
 * runRequest resolves the context and marks it focused on both the input method and the context
 * itself. No reply is sent.
 */
package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSetIcFocusRequest;

public class SetICFocusRequest implements IXimRequest {
    public final IMEClient imeClient;

    public final XIMInstance ximInstance;

    public final RawXimSetIcFocusRequest raw;

    public SetICFocusRequest(final IMEClient imeClient, final XIMInstance ximInstance,
            final RawXimSetIcFocusRequest raw) {
        super();
        this.imeClient = imeClient;
        this.ximInstance = ximInstance;
        this.raw = raw;
    }

    @Override
    public void runRequest() {
        final XICInstance inputContext = ximInstance.lookupIC(raw.inputContextID);
        // Focus is recorded on the input method first and then on the context; UnsetICFocusRequest
        // makes the matching pair of calls in the same order.
        ximInstance.setICFocus(inputContext);
        inputContext.setICFocus();
    }

    // XIM_SET_IC_FOCUS
    public static IXimRequest read(final XByteBuffer buffer, final IMEClient imeClient,
            final XIMInstance ximInstance) {
        // The body is read in a fixed order, input method ID and then input context ID, each as a
        // 16-bit value; swapping these reads would swap the two IDs.
        final int inputMethodID = buffer.getCARD16();
        final int inputContextID = buffer.getCARD16();
        return new SetICFocusRequest(imeClient, ximInstance, new RawXimSetIcFocusRequest(inputMethodID, inputContextID));
    }
}
