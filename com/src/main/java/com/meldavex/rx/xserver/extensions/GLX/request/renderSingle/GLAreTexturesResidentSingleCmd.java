/*
 * Answers a GL single request asking whether n textures are resident. The request is built from
 * its own struct or adapted from a vendor-private-with-reply request. run lets the context's GL
 * renderer fill one status byte per texture, then returns them in a reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLAreTexturesResidentReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_AreTexturesResident;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLAreTexturesResidentSingleCmd extends GLXRenderSingleRequest<RawGLsop_AreTexturesResident>
{
    public GLAreTexturesResidentSingleCmd(Client client, RawGLsop_AreTexturesResident r)
    {
        super(client, r);
    }

    public GLAreTexturesResidentSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r)
    {
        // The base class gets opcode and minor opcode; the rest, with the texture payload, is
        // repacked into a new struct.
        super(client,
            r.getOpcode(),
            r.getMinorOpcode(),
            new RawGLsop_AreTexturesResident(
                r.clientIndex,
                r.sequenceNumber,
                r.tag,
                r.areTexturesResident));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext)
    {
        IGLRender gl = glXContext.getGL();
        // Sized by n, so n = 2 gives two bytes; a negative n throws NegativeArraySizeException
        // here, before the GL call.
        byte[] buf = new byte[raw.data.n];
        int clientIndex = getClientIndex();
        boolean ret = gl.glAreTexturesResident(raw.data.n, raw.data.textures, buf);
        return new RawGLAreTexturesResidentReply(clientIndex, sequenceNumber, ret ? 1 : 0, raw.data.n, buf);
    }
}
