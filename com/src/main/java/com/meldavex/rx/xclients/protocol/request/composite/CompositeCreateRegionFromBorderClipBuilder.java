/*
 * Wraps a region id and a window id in their raw protocol types and sends a Composite
 * create-region-from-border-clip request without waiting for a reply. Each send call builds a
 * fresh request with the client index and the value returned by getNextSequenceNumber at that
 * moment.
 */
package com.meldavex.rx.xclients.protocol.request.composite;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeCreateRegionFromBorderClipRequest;

public class CompositeCreateRegionFromBorderClipBuilder extends BuilderBase {
    /**
     * Both ids are wrapped once in the constructor with no validation, so any int value is sent as
     * given.
     */
    private final RawREGION region;
    private final RawWINDOW window;

    public CompositeCreateRegionFromBorderClipBuilder(XServerClient client, int region, int window) {
        super(client);
        this.region = new RawREGION(region);
        this.window = new RawWINDOW(window);
    }

    public void send() {
        RawCompositeCreateRegionFromBorderClipRequest request = new RawCompositeCreateRegionFromBorderClipRequest(client.getClientIndex(), client.getNextSequenceNumber(), region, window);
        client.sendRequest(request);
    }
}
