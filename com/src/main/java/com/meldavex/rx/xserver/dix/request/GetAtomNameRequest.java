/*
 * Answers a client's query for an atom's name. The atom id from the raw request is checked against
 * the session's atom factory, and the resulting string is sent back with its length, addressed by
 * the raw request's client index and sequence number.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xprotocol.envelope.reply.GetAtomNameReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawGetAtomNameRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;

import org.jetbrains.annotations.NotNull;

public class GetAtomNameRequest extends SessionRequest<RawGetAtomNameRequest>{

    public GetAtomNameRequest(SessionClient client, @NotNull RawGetAtomNameRequest raw) {
        super(client, raw);
    }

    @Override
    public void runRequest() throws ErrorException {
        IAtomFactory atomFactory = client.getAtomFactory();

        // The id is resolved through the client's own atom factory; if this step throws
        // ErrorException, no reply is built or sent.
        Atom atom = ATOM.validate(raw.atomID.value, atomFactory);

        String atomName = atom.getValue();
        // The length is the String's char count, e.g. a name of 7 characters gives 7.
        int nameLength = atomName.length();
        GetAtomNameReplyEnvelope reply = GetAtomNameReplyEnvelope.create(-1, raw.clientIndex, raw.sequenceNumber,
                nameLength, atomName);

        sendReply( reply );
    }

}
