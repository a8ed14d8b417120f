/*
 * Answers a RandR get-crtc-transform request with a fixed reply carrying the client's index and
 * current sequence, then writes it to that client under the RandR opcode.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcTransformReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcTransformRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Every crtc gets the same reply built with 0. The crtc in the request is not looked up.
 */
public class RRGetCrtcTransformRequest extends RRExtensionRequest<RawRRGetCrtcTransformRequest>
{
    public RRGetCrtcTransformRequest( final Client client, @NotNull final RawRRGetCrtcTransformRequest rawRequest )
    {
        super( client, rawRequest );
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // The 86-byte array is freshly allocated, so Java fills it with zeros, and every reply
        // sends the same all-zero payload.
        final RawRRGetCrtcTransformReply reply =
            new RawRRGetCrtcTransformReply( client.getClientIndex(), client.getSequence(), 0, new byte[86] );
        // Errors are declared but never raised here.
        client.writeReply( reply, OpCode.RANDR );
    }
}
