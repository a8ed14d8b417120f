/*
 * Frees pixels in a colormap for the client: runRequest validates the colormap, refuses colormaps
 * allocated whole, then passes the raw request to the colormap.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawFreeColorsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.ColormapException;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;

import org.jetbrains.annotations.NotNull;

public final class FreeColorsRequest extends Request<RawFreeColorsRequest> {

    @NotNull
    private final COLORMAP mid;

    public FreeColorsRequest(Client client, @NotNull final RawFreeColorsRequest r) {
        super(client, r);
        this.mid = new COLORMAP(this, r.mid);
    }

    @Override
    public void runRequest() throws ErrorException {
        Colormap cmap = mid.validate();

        // A colormap created with alloc=All owns every cell, so freeing is refused with BadAccess
        // before the colormap is touched.
        if (cmap.isAllAllocated()) {
            throw new ErrorException("No pixels can be freed, the colormap was created with alloc=All",
                    ErrorCode.BadAccess);
        }

        // A ColormapException is translated by generateErrorFor, and the catch ends the method.
        try {
            cmap.freeColors(client, raw);
        }
        catch (ColormapException e) {
            e.generateErrorFor();
        }
    }

}
