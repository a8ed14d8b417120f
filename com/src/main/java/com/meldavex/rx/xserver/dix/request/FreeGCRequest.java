/*
 * Handles a client request to release a graphics context: runRequest looks up the wrapped id as an
 * existing GC, then frees that GC's XID through the server's resource table.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawFreeGCRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import org.jetbrains.annotations.NotNull;

public class FreeGCRequest extends Request<RawFreeGCRequest> {

    
    @NotNull  private final GCONTEXT gcid;  // CARD32

    public FreeGCRequest(Client client, @NotNull RawFreeGCRequest r) {
        super(client,r);
      gcid = new GCONTEXT(this, r.gcid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The lookup runs first, so an unknown id ends the request with ErrorException and nothing
        // is freed.
        GC pGC = gcid.validateExisting();
        ResourceUtil.freeResource(client.getXserver(), pGC.getXID());
    }
}
