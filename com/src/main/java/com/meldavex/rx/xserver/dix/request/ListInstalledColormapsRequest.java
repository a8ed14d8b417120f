/*
 * Replies with the colormaps installed on the screen of a window that the client names, after that
 * window is validated.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.reply.RawListInstalledColormapsReply;
import com.meldavex.rx.xserver.clientconnector.request.RawListInstalledColormapsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public final class ListInstalledColormapsRequest extends Request<RawListInstalledColormapsRequest> {
    @NotNull private final WINDOW wid;

    public ListInstalledColormapsRequest(Client client, @NotNull RawListInstalledColormapsRequest r) {
        super(client, r);

        // Only wraps the raw window id; it is resolved to a Window in runRequest, before anything
        // is listed.
        wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validate the window
        Window pWin = wid.validate();

        // Obtain a list of installed colormaps
        XID[] buf = pWin.getScreen().listInstalledCMaps();

        // One RawCOLORMAP per installed XID, in the order the screen returns them; an empty result
        // gives an empty array and a count of 0.
        RawCOLORMAP[] cmaps = new RawCOLORMAP[buf.length];
        int index = 0;
        for(XID id : buf) {
            cmaps[index++] = new RawCOLORMAP(id.value());
        }

        // Send reply
        RawListInstalledColormapsReply reply = new RawListInstalledColormapsReply(client.getClientIndex(), sequenceNumber, buf.length, cmaps);
        // The count sent is buf.length, which always matches the array just filled.
        sendReply(reply);
    }
}
