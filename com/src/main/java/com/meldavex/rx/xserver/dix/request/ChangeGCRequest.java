/*
 * Changes attributes of an existing graphics context by first resolving the GC id and then
 * validating the value list against that GC's screen and depth. Only after validation succeeds are
 * the values applied to the GC.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawChangeGCRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;
import com.meldavex.rx.xserver.protocol.datatypes.GC_ATTRIBUTES;

import org.jetbrains.annotations.NotNull;

public final class ChangeGCRequest extends Request<RawChangeGCRequest> {
    @NotNull private final GCONTEXT gcid;
    @NotNull private final GC_ATTRIBUTES values;

    public ChangeGCRequest(Client client, @NotNull RawChangeGCRequest r) {
        super(client, r);
        gcid = new GCONTEXT(this, r.gcid);
        values = new GC_ATTRIBUTES(this, r.values);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validate parameters
        GC pGC = gcid.validateExisting();
        // This must follow the GC lookup, because the attribute check needs the GC's own screen
        // and depth.
        values.validate(pGC.getScreen(), pGC.getDepth());
        // Processing
        values.changeGC(pGC);
    }
}
