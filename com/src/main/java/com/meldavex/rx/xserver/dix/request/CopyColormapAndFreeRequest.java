/*
 * Handles a request that creates a colormap for the client under a new client-chosen ID by cloning
 * an existing source colormap. The source colormap's cloneForClient is given the requesting client
 * and the new colormap ID.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCopyColormapAndFreeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a new colormap for the client by cloning the given source colormap.
 */
public class CopyColormapAndFreeRequest extends Request<RawCopyColormapAndFreeRequest> {

    @NotNull
    private final COLORMAP mid;
    @NotNull
    private final COLORMAP srcC;

    public CopyColormapAndFreeRequest(Client iClient, @NotNull RawCopyColormapAndFreeRequest iRawRequest) {
        super(iClient, iRawRequest);
        mid = new COLORMAP(this, iRawRequest.mid);
        srcC = new COLORMAP(this, iRawRequest.srcC);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The new ID is checked before the source is looked up, so when both IDs are bad the error
        // that is reported concerns the new ID.
        assertLegalNewResource(mid.getValue());

        Colormap srcCMap = srcC.validate();
        srcCMap.cloneForClient(getClient(), mid.getColormapID());
    }
}
