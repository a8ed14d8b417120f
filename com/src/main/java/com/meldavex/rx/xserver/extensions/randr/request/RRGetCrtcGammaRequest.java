/*
 * Answers RandR GetCrtcGamma with a gamma ramp of size zero and empty red, green and blue arrays,
 * whatever CRTC the request names.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcGammaReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcGammaRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class RRGetCrtcGammaRequest extends RRExtensionRequest<RawRRGetCrtcGammaRequest>
{
    /**
     * One shared empty array is passed as all three channels in every reply.
     */
    private static final int[] zeroLengthArray = new int[0];

    public RRGetCrtcGammaRequest( final Client client, @NotNull final RawRRGetCrtcGammaRequest rawRequest )
    {
        super( client, rawRequest );
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // Reply with an empty gamma ramp
        final RawRRGetCrtcGammaReply reply =
            new RawRRGetCrtcGammaReply(
                client.getClientIndex(), client.getSequence(), 0, zeroLengthArray, zeroLengthArray, zeroLengthArray );
        // Sends the reply tagged with the RandR opcode.
        client.writeReply( reply, OpCode.RANDR );
    }
}
