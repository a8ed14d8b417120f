/*
 * Looks up a named color for a colormap and replies with two RGB triples: the exact color named,
 * and the color that the colormap's screen resolves it to for the colormap visual's class.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawLookupColorReply;
import com.meldavex.rx.xserver.clientconnector.request.RawLookupColorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;
import com.meldavex.rx.xserver.protocol.datatypes.COLORNAME;

import org.jetbrains.annotations.NotNull;

public class LookupColorRequest extends Request<RawLookupColorRequest> {
    @NotNull private final COLORMAP cmapID;
    @NotNull private final COLORNAME colorname;

    public LookupColorRequest(Client client, @NotNull RawLookupColorRequest r) {
        super(client, r);

        cmapID = new COLORMAP(this, r.cmapID);
        // Both ids are only wrapped here; the colormap and the name are resolved in runRequest.
        colorname = new COLORNAME(this, r.colorname);

    }

    /**
     * The colormap is validated before the name, so a bad colormap is reported even when the name
     * is also bad, and the visual lookup needs that colormap.
     */
    @Override
    public void runRequest() throws ErrorException {

        // Validate the cMap
        Colormap colormap = cmapID.validate();

        // Resolve the exact color the user requested
        XRGB exactColor = colorname.validate();

        // Resolve the visual color for the colormap:
        XRGB visualColor = colormap.getScreen().resolveColor(exactColor, colormap.getVisual().getVisualClass());

        // Send color reply:
        RawLookupColorReply reply = new RawLookupColorReply(client.getClientIndex(), sequenceNumber,
                exactColor.getRed(), exactColor.getGreen(), exactColor.getBlue(),
                visualColor.getRed(), visualColor.getGreen(), visualColor.getBlue());
        // The reply carries the exact red, green and blue first, then the visual ones, in the
        // order the constructor receives them.
        sendReply(reply);
    }
}
