/*
 * Answers a QueryPointer request. The window id is resolved, and PointerWindowInteraction computes
 * the pointer location data for this client and window. The reply carries a same-screen flag of 1
 * or 0 and the raw pointer location record from that data.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawQueryPointerReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryPointerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.PointerLocationData;
import com.meldavex.rx.xserver.dix.structures.PointerWindowInteraction;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * Request the current pointer coordinates and related information.
 */
public class QueryPointerRequest extends Request<RawQueryPointerRequest> {

    @NotNull
    private final WINDOW wid;

    public QueryPointerRequest(Client client, @NotNull RawQueryPointerRequest r) {
        super(client, r);
        wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window win = wid.validate();

        // The same-screen flag and the location in the reply both come from this single data
        // object.
        PointerLocationData data = PointerWindowInteraction.getPointerLocationData(client, win);

        /* Build the reply message */
        RawQueryPointerReply reply = new RawQueryPointerReply(
                client.getClientIndex(), sequenceNumber,
                data.isSameScreen() ? 1 : 0,
                data.getRawPOINTERLOCATION() );

        /* Send the reply message to the client */
        sendReply(reply);
    }
}
