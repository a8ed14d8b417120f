/*
 * Wraps a counter id from a client request and resolves it in one of two ways: as a fresh id for a
 * counter about to be created, or as a lookup of an existing Counter resource of the request's
 * client. Both paths first check the raw id through the base class, reporting BadCounter on
 * failure.
 */
package com.meldavex.rx.xserver.extensions.sync.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.sync.structures.Counter;
import com.meldavex.rx.xserver.extensions.sync.structures.CounterID;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;

public class COUNTER extends Base29BitData {

    private final @NotNull CounterID counterID;


    public COUNTER(Request request, final @NotNull RawCOUNTER raw) {
        super(request, raw.xid);

        counterID = new CounterID(raw.xid);
    }

    /**
     * The id is returned only after the base check passes and the request accepts it as a legal
     * new resource id; no lookup is done.
     */
    public @NotNull CounterID validateNewID() throws ErrorException {
        validate29BitValue(ErrorCode.BadCounter);
        request.assertLegalNewResource(counterID.value());

        return counterID;
    }


    /**
     * Validate the COUNTER against the currently executing client and lookup the associated object
     * @throws com.meldavex.rx.xserver.dix.xerror.ErrorException In case of a problem
     * @return A valid COUNTER
     */
    public Counter validate() throws ErrorException {
        validate29BitValue(ErrorCode.BadCounter);
        Client client = request.getClient();
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // The resource type manager is reached through the client's server globals; a null result,
        // meaning no Counter is found for the id, becomes BadCounter with the id as the error
        // value.
        Counter result = (Counter)client.lookupIDByType(counterID, rtm.rtCounter);
        if (result == null) throw new ErrorException("Unknown COUNTER resource", ErrorCode.BadCounter, counterID.value());
        return result;
    }

}
