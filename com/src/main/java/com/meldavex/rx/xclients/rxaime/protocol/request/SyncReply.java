/*
 * Handles XIM_SYNC_REPLY from the client: read parses the raw message, and runRequest passes it to
 * the input context named by its ID. Nothing is sent back from here.
 */
package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSyncReply;

public class SyncReply implements IXimRequest {
    public final IMEClient imeClient;

    public final XIMInstance ximInstance;

    public final RawXimSyncReply raw;

    public SyncReply(final IMEClient imeClient, final XIMInstance ximInstance, final RawXimSyncReply raw) {
        super();
        this.imeClient = imeClient;
        this.ximInstance = ximInstance;
        this.raw = raw;
    }

    @Override
    public void runRequest() {
        final XICInstance inputContext = ximInstance.lookupIC(raw.inputContextID);
        // The context handles the sync reply itself; this class only routes it by context ID.
        inputContext.syncReply();
    }

    // XIM_SYNC_REPLY
    public static IXimRequest read(final XByteBuffer buffer, final IMEClient client, final XIMInstance ximInstance) {
        return new SyncReply(client, ximInstance, RawXimSyncReply.read(buffer));
    }
}
