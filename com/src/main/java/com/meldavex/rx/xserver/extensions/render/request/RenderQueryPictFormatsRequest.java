/*
 * Handles the RENDER QueryPictFormats request. It converts every picture format and every screen
 * to raw form and counts depths and visuals across all screens for the reply header. Subpixel
 * orders are added only when the client's negotiated RENDER version allows them. All arrays and
 * their counts are built from the same collections, so each count matches its array.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTSCREEN;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictFormatsReply;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderQueryPictFormatsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.RenderDepthData;
import com.meldavex.rx.xserver.extensions.render.RenderExtension;
import com.meldavex.rx.xserver.extensions.render.RenderScreenData;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists every picture format, and per screen its depths, visuals and fallback format. The
 * subpixel order of each screen is sent only to clients that negotiated version 0.6 or later.
 */
public class RenderQueryPictFormatsRequest extends RenderExtensionRequest<RawRenderQueryPictFormatsRequest> {

    public RenderQueryPictFormatsRequest(Client client, @NotNull final RawRenderQueryPictFormatsRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        final RenderExtension extension = client.getXserver().getExtensionManager().getRenderExtension();

        final Collection<IPictFormInfo> formats = extension.getFormats();
        final RawPICTFORMINFO[] rawFormats = new RawPICTFORMINFO[formats.size()];
        int index = 0;
        for (final IPictFormInfo format : formats) {
            // Formats are sent in the collection's iteration order.
            rawFormats[index++] = format.asRaw();
        }

        final List<RenderScreenData> screens = extension.getScreenData();
        final RawPICTSCREEN[] rawScreens = new RawPICTSCREEN[screens.size()];
        // Totals over all screens. For example, a screen with depth 24 (two visuals) and depth 32
        // (one visual) plus a screen with one depth of one visual gives three depths and four
        // visuals.
        int nDepths = 0;
        int nVisuals = 0;
        index = 0;
        for (final RenderScreenData screen : screens) {
            rawScreens[index++] = screen.asRaw();
            nDepths += screen.depths.size();
            for (final RenderDepthData depth : screen.depths) {
                nVisuals += depth.visuals.size();
            }
        }

        // Null when the client never negotiated a RENDER version, in which case no subpixel orders
        // are sent.
        final MajorMinor version = client.getRegistered(getExtensionName());
        // For example, version 0.5 gets no subpixels, while 0.6 and 0.11 get one entry per screen.
        final boolean sendSubpixels = version != null && !version.isBefore(0, 6);
        final int[] subpixels = new int[sendSubpixels ? screens.size() : 0];
        for (int i = 0; i < subpixels.length; i++) {
            // Each entry is the ordinal of the screen's subPixel enum, listed in screen order.
            subpixels[i] = screens.get(i).subPixel.ordinal();
        }

        sendReply(new RawRenderQueryPictFormatsReply(client.getClientIndex(), sequenceNumber, rawFormats.length,
                rawScreens.length, nDepths, nVisuals, subpixels.length, rawFormats, rawScreens, subpixels));
    }
}
