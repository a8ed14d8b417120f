/*
 * Answers RandR GetCrtcGammaSize with a fixed size of 256.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcGammaSizeReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcGammaSizeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class RRGetCrtcGammaSizeRequest extends RRExtensionRequest<RawRRGetCrtcGammaSizeRequest>
{
    public RRGetCrtcGammaSizeRequest( final Client client, @NotNull final RawRRGetCrtcGammaSizeRequest rawRequest )
    {
        super( client, rawRequest );
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // The requested CRTC is never read, so every CRTC reports the same size.
        final RawRRGetCrtcGammaSizeReply reply =
            new RawRRGetCrtcGammaSizeReply( client.getClientIndex(), client.getSequence(), 256 );
        client.writeReply( reply, OpCode.RANDR );
    }
}
