/*
 * Requests the name of one atom through the client and, unlike the other builders here, returns
 * the reply to the caller.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetAtomNameReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetAtomNameRequest;

public class GetAtomNameBuilder extends BuilderBase {

    private final RawATOM atom;

    public GetAtomNameBuilder(XServerClient client, int atomID) {
        super(client);
        this.atom = new RawATOM(atomID);
    }

    public RawGetAtomNameReply send() {
        RawGetAtomNameRequest request = new RawGetAtomNameRequest(this.client.getClientIndex(), this.client.getNextSequenceNumber(), this.atom);
        // Uses the client's synchronous send and casts the result. Any object other than a
        // RawGetAtomNameReply causes a ClassCastException, while null passes through the cast to
        // the caller.
        return (RawGetAtomNameReply)this.client.sendSynchronousRequest(request);
    }
    
}
