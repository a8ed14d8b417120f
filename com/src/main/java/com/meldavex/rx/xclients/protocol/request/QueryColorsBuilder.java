package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryColorsReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryColorsRequest;

import java.util.Arrays;

/**
 * For each pixel value in the input list, return the RGB values stored in the specified colormap.
 */
public class QueryColorsBuilder extends BuilderBase {

    private final RawCOLORMAP colorMapId;
    private final int[] pixels;

    /**
     * pixels is copied, so later changes to the caller's array do not alter the request. A null
     * array throws.
     */
    public QueryColorsBuilder(final XServerClient client, final int colormapID, final int[] pixels) {
        super(client);
        colorMapId = new RawCOLORMAP(colormapID);
        this.pixels = Arrays.copyOf(pixels, pixels.length);
    }

    /**
     * Blocking. Returns when reply from XServer is received.
     *
     * @return the reply
     */
    public RawQueryColorsReply send() {
        final RawQueryColorsRequest request = new RawQueryColorsRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                colorMapId, pixels);
        return (RawQueryColorsReply) client.sendSynchronousRequest(request);
    }
}
