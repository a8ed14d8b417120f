/*
 * Wraps a fence id from a client request for the sync extension. It can check the id as a new
 * resource id, resolve it to an existing Fence of the request's client, or build a new Fence on
 * the screen of a given drawable. Checks on the raw id report BadFence.
 */
package com.meldavex.rx.xserver.extensions.sync.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.sync.structures.Fence;
import com.meldavex.rx.xserver.extensions.sync.structures.FenceID;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;

public class FENCE extends Base29BitData {

    private final @NotNull FenceID fenceID;


    public FENCE(Request request, final @NotNull RawFENCE raw) {
        super(request, raw.xid);

        fenceID = new FenceID(raw.xid);
    }

    /**
     * Returns the id only once the base check passes and the request accepts it as a legal new
     * resource.
     */
    public @NotNull FenceID validateNewID() throws ErrorException {
        validate29BitValue(ErrorCode.BadFence);
        request.assertLegalNewResource(fenceID.value());

        return fenceID;
    }


    /**
     * Validate the FENCE against the currently executing client and lookup the associated object
     * @throws com.meldavex.rx.xserver.dix.xerror.ErrorException In case of a problem
     */
    public Fence validate() throws ErrorException {
        validate29BitValue(ErrorCode.BadFence);
        Client client = request.getClient();
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        Fence result = (Fence)client.lookupIDByType(fenceID, rtm.rtFence);
        // A null lookup, meaning the client has no Fence under this id, becomes BadFence carrying
        // the id.
        if (result == null) throw new ErrorException("Unknown FENCE resource", ErrorCode.BadFence, fenceID.value());
        return result;
    }


    /**
     * Runs no check itself; the fence is tied to the drawable's screen number and starts triggered
     * or not as given.
     */
    public Fence validateAndCreateFence(final Drawable drawable, final boolean initiallyTriggered) throws ErrorException {
        return new Fence(fenceID, drawable.getScreen().getMyNum(), initiallyTriggered);
    }

}
