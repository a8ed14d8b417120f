/*
 * Handles a request to create a graphics context. The new GC ID is checked and the target drawable
 * is resolved. The supplied attributes are then validated against that drawable's screen and
 * depth. Finally the drawable makes the GC, the attributes are applied, and the GC is registered
 * as a resource of the client.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCreateGCRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.GCID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;
import com.meldavex.rx.xserver.protocol.datatypes.GC_ATTRIBUTES;

import org.jetbrains.annotations.NotNull;

public class CreateGCRequest extends Request<RawCreateGCRequest> {
    @NotNull
    private final GCONTEXT gcidValue;
    @NotNull
    private final DRAWABLE drawableID;
    @NotNull
    private final GC_ATTRIBUTES values;

    public CreateGCRequest(Client client, @NotNull RawCreateGCRequest r) {
        super(client, r);
        gcidValue = new GCONTEXT(this, r.gcidValue);
        drawableID = new DRAWABLE(this, r.drawableID);
        values = new GC_ATTRIBUTES(this, r.gcAttributes);
    }

    @Override
    public void runRequest() throws ErrorException {
        GCID gcid = gcidValue.validateNew();
        Drawable drawable = drawableID.validate();
        // Validation runs before createGC, so an invalid attribute set throws before any GC is
        // made.
        values.validate(drawable.getScreen(), drawable.getDepth());
        GC pGC = drawable.createGC(gcid);
        // The attributes are applied to the new GC before it is registered, so the stored resource
        // already carries the requested values.
        values.changeGC(pGC);
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        client.addResource(new Resource(client, gcid, rtm.rtGC, pGC));
    }
}
