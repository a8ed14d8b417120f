/*
 * Resolves an atom name for a session client. When the onlyIfExists flag is set, it looks up an
 * existing atom; otherwise it creates the atom. Either way it replies with the atom's key.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xprotocol.envelope.reply.InternAtomReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawInternAtomRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class InternAtomRequest extends SessionRequest<RawInternAtomRequest>
{
    public InternAtomRequest( SessionClient aClient, @NotNull RawInternAtomRequest aRaw )
    {
        super(aClient, aRaw);
    }

    @Override
    protected void runRequest() throws ErrorException
    {
        Atom atom;

        // The raw flag is narrowed to a byte and checked by isValidBoolean, and only a true result
        // selects the lookup-only path.
        boolean onlyIfExists = isValidBoolean((byte)(raw).onlyIfExistsVal);
        if( onlyIfExists )
        {
            atom = client.getAtomFactory().getAtomByValue( raw.value );
        }
        else
        {
            // With the flag false, the atom factory's createAtom is called on the raw name.
            atom = client.getAtomFactory().createAtom(raw.value);
        }

        // Always generate a reply packet
        sendReply( InternAtomReplyEnvelope.create(-1, raw.clientIndex, raw.sequenceNumber, new RawATOM(Atom.atomKey(atom)) ) );
    }
}
