/*
 * Wraps a raw barrier id from a request and checks it in one of two ways: validateNewID for an id
 * the request is about to create, and validate for an id that must already name a Barrier. Both
 * run the base class check first, with BadBarrier as the error code. The BarrierID is built once
 * in the constructor, and both getBarrierID and validateNewID return that same object.
 */
package com.meldavex.rx.xserver.extensions.xfixes.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawBARRIER;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.BarrierID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xfixes.structures.Barrier;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BARRIER extends Base29BitData {

    @NotNull
    private final BarrierID xid;

    // ----------------------------------------------------------------------------
    public BARRIER(Request request, @NotNull RawBARRIER rawData) {
        // Passing rawData.xid to the base class lets its checks work on the same number that xid
        // wraps.
        super(request, rawData.xid);

        xid = new BarrierID(rawData.xid);
    }

    // ----------------------------------------------------------------------------
    @NotNull
    public BarrierID getBarrierID() {
        return xid;
    }

    // ----------------------------------------------------------------------------
    @NotNull
    public BarrierID validateNewID() throws ErrorException {
        validate29BitValue(ErrorCode.BadBarrier);
        request.assertLegalNewResource(value);
        return xid;
    }

    // ----------------------------------------------------------------------------
    @Nullable
    public Barrier validate() throws ErrorException {
        validate29BitValue(ErrorCode.BadBarrier);

        Client client = request.getClient();
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();

        // The result is marked nullable and no error is raised here for a missing barrier, so
        // callers must check for null.
        @Nullable Barrier result = (Barrier) client.lookupIDByType(xid, rtm.rtBarrier);
        return result;
    }

}
