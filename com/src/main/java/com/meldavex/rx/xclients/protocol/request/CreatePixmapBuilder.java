/*
 * Prepares a create-pixmap request and sends it through the client. Depth, pixmap ID, the
 * accompanying drawable and the size are all fixed in the constructor, and there are no setters.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawCreatePixmapRequest;

public class CreatePixmapBuilder extends BuilderBase {

    private final short depth;
    private final RawPIXMAP pixmapID;
    private final RawDRAWABLE drawableID;
    private final int width;
    private final int height;

    public CreatePixmapBuilder(XServerClient client, int pixmapID, int drawableForRoot, int depth, int w, int h) {
        super(client);
        // The cast to short keeps the low 16 bits, so depths up to 32767 pass unchanged while
        // 65560 would become 24.
        this.depth = (short) depth;
        this.pixmapID = new RawPIXMAP(pixmapID);
        this.drawableID = new RawDRAWABLE(drawableForRoot);
        this.width = w;
        this.height = h;
    }

    public void send() {
        RawCreatePixmapRequest request = new RawCreatePixmapRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                this.depth, this.pixmapID, this.drawableID, this.width, this.height);
        this.client.sendRequest(request);
    }

}
