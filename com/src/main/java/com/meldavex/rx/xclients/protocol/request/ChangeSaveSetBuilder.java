/*
 * Stores a window id and a mode number as given, and sends them as a ChangeSaveSet request without
 * waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeSaveSetRequest;

/**
 * Inserts a window into, or deletes it from, the client's save-set; mode is a SaveSetMode ordinal.
 */
public class ChangeSaveSetBuilder extends BuilderBase {

    private final RawWINDOW window;
    private final int mode;

    public ChangeSaveSetBuilder(final XServerClient client, final int windowID, final int mode) {
        super(client);
        window = new RawWINDOW(windowID);
        // Stored without a range check; the value reaches the request unchanged.
        this.mode = mode;
    }

    public void send() {
        // The request takes the mode before the window.
        final RawChangeSaveSetRequest request = new RawChangeSaveSetRequest(client.getClientIndex(), client.getNextSequenceNumber(), mode, window);
        client.sendRequest(request);
    }
}
