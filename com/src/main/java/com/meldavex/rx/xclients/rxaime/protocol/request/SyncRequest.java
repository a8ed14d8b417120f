/*
 * Handles XIM_SYNC: read parses the raw request, and runRequest looks up the named input context
 * and hands the sync to it. Nothing is sent from this class, so any answer is up to the context.
 */
package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSyncRequest;

public class SyncRequest implements IXimRequest {
    public final IMEClient imeClient;

    public final XIMInstance ximInstance;

    public final RawXimSyncRequest raw;

    public SyncRequest(final IMEClient imeClient, final XIMInstance ximInstance, final RawXimSyncRequest raw) {
        super();
        this.imeClient = imeClient;
        this.ximInstance = ximInstance;
        this.raw = raw;
    }

    @Override
    public void runRequest() {
        final XICInstance inputContext = ximInstance.lookupIC(raw.inputContextID);
        // Only the context ID is used here; the raw request's input method ID is not consulted.
        inputContext.syncRequest();
    }

    // XIM_SYNC
    public static IXimRequest read(final XByteBuffer buffer, final IMEClient client, final XIMInstance ximInstance) {
        return new SyncRequest(client, ximInstance, RawXimSyncRequest.read(buffer));
    }
}
