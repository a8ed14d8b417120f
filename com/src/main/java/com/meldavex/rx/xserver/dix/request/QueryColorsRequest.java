/*
 * Looks up the RGB values of a list of pixels in a colormap. The colormap id is resolved first,
 * and the colormap's queryColors does the lookup. If it throws a ColormapException,
 * generateErrorFor turns it into a protocol error and no reply is sent. Otherwise each XRGB is
 * copied into a RawRGB, and the array is sent in one reply.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRGB;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryColorsReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryColorsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.ColormapException;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Retrieve colors from the colormap.
 */
public final class QueryColorsRequest extends Request<RawQueryColorsRequest> {

    @NotNull
    private final COLORMAP cmapId;

    public QueryColorsRequest(Client client, @NotNull RawQueryColorsRequest r) {
        super(client, r);
        cmapId = new COLORMAP(this, r.cmapId);
    }

    @Override
    public void runRequest() throws ErrorException {
        final Colormap pCmap = cmapId.validate();

        final List<XRGB> rawColors;
        try {
            rawColors = pCmap.queryColors(raw.getPixels());
        }
        catch (ColormapException ex) {
            ex.generateErrorFor();
            return;
        }

        // The array keeps the result list's order, and the list's size is also sent as the reply's
        // color count.
        RawRGB[] pcolors = new RawRGB[rawColors.size()];
        int index = 0;
        for (XRGB rgb : rawColors) {
            pcolors[index++] = new RawRGB(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
        }

        RawQueryColorsReply reply = new RawQueryColorsReply(client.getClientIndex(),
                sequenceNumber,
                rawColors.size(),
                pcolors);
        sendReply(reply);
    }
}
