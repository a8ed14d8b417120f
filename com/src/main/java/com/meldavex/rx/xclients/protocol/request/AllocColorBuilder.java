/*
 * Captures a colormap and three colour components at construction. On send it builds an AllocColor
 * request stamped with the client's index and next sequence number, and returns the typed reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.reply.RawAllocColorReply;
import com.meldavex.rx.xserver.clientconnector.request.RawAllocColorRequest;

/**
 * Allocates a read-only colormap entry for the closest hardware color to the given 16-bit RGB
 * values, in the screen's default colormap.
 */
public class AllocColorBuilder extends BuilderBase {

    private final RawCOLORMAP cmap;
    private final int red;
    private final int green;
    private final int blue;

    public AllocColorBuilder(final XServerClient client, final int red, final int green, final int blue) {
        super(client);
        // Read once here, so later changes to the screen's default colormap do not affect this
        // builder.
        cmap = client.getScreen().defColormapXId;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public RawAllocColorReply send() {
        final RawAllocColorRequest request = new RawAllocColorRequest(client.getClientIndex(), client.getNextSequenceNumber(), cmap,
                red, green, blue);
        // A reply of any other type fails this cast with ClassCastException.
        return (RawAllocColorReply) client.sendSynchronousRequest(request);
    }
}
