/*
 * Frees a colormap resource: runRequest validates the colormap id, throwing ErrorException if it
 * does not resolve, and removes it through the server-wide resource utility, not the client's own
 * table.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawFreeColormapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;

import org.jetbrains.annotations.NotNull;

public class FreeColormapRequest extends Request<RawFreeColormapRequest> {

    @NotNull
    private final COLORMAP mid;

    public FreeColormapRequest(Client client, @NotNull final RawFreeColormapRequest r) {
        super(client, r);
        mid = new COLORMAP(this, r.mid);
    }

    @Override
    public void runRequest() throws ErrorException {
        Colormap cmap = mid.validate();
        // The screen's default colormap is never freed
        if (!cmap.isScreenDefault()) {
            ResourceUtil.freeResource(client.getXserver(), mid.getColormapID());
        }
    }
}
