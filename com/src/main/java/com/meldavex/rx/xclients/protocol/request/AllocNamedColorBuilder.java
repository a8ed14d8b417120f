/*
 * Wraps a colour name and the default colormap at construction, and on send issues them as an
 * AllocNamedColor request, returning the reply cast to its named-colour type.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLOR_NAME;
import com.meldavex.rx.xserver.clientconnector.reply.RawAllocNamedColorReply;
import com.meldavex.rx.xserver.clientconnector.request.RawAllocNamedColorRequest;

/**
 * Looks up a color by name and allocates it in the screen's default colormap.
 */
public class AllocNamedColorBuilder extends BuilderBase {

    private final RawCOLORMAP cmap;
    private final RawCOLOR_NAME name;

    public AllocNamedColorBuilder(final XServerClient client, final String colorName) {
        super(client);
        cmap = client.getScreen().defColormapXId;
        // The length given is the String's char count; a null name fails here with
        // NullPointerException.
        name = new RawCOLOR_NAME(colorName.length(), colorName);
    }

    public RawAllocNamedColorReply send() {
        // The sequence number is taken at send time, not when the builder is made.
        final RawAllocNamedColorRequest request = new RawAllocNamedColorRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                cmap, name);
        return (RawAllocNamedColorReply) client.sendSynchronousRequest(request);
    }
}
