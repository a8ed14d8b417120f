/*
 * Keeps a font ID and name and sends them as one OpenFont request through sendRequest; send is
 * void, so it returns nothing about a missing font.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.request.RawOpenFontRequest;

/**
 * Opens the named font under the given font ID. A font the server lacks is reported as an error.
 */
public class OpenFontBuilder extends BuilderBase {

    private final RawFONT fid;
    private final String name;

    public OpenFontBuilder(final XServerClient client, final int fontID, final String fontName) {
        super(client);
        fid = new RawFONT(fontID);
        name = fontName;
    }

    public void send() {
        // The name length comes from String.length, which counts UTF-16 chars, so it equals the
        // byte count only for single-byte names such as ASCII.
        final RawOpenFontRequest request = new RawOpenFontRequest(client.getClientIndex(), client.getNextSequenceNumber(), fid, name.length(),
                name);
        client.sendRequest(request);
    }
}
