/*
 * Answers a GL single request asking whether n program objects are resident. The request is built
 * from its own struct or from a vendor-private-with-reply request. run hands the count and the
 * programs to the context's GL renderer and packs the result into a reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLAreProgramsResidentNVReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_AreProgramsResidentNV;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("SpellCheckingInspection")
public class GLAreProgramsResidentNVSingleCmd extends GLXRenderSingleRequest<RawGLsop_AreProgramsResidentNV>
{
    public GLAreProgramsResidentNVSingleCmd(Client client, RawGLsop_AreProgramsResidentNV r)
    {
        super(client, r);
    }

    public GLAreProgramsResidentNVSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r)
    {
        // Opcode and minor opcode go to the base class; client index, sequence number, tag and the
        // residency payload are copied into a new struct.
        super(client,
            r.getOpcode(),
            r.getMinorOpcode(),
            new RawGLsop_AreProgramsResidentNV(
                r.clientIndex,
                r.sequenceNumber,
                r.tag,
                r.areProgramsResident));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext)
    {
        IGLRender gl = glXContext.getGL();
        // One byte per program for the renderer to fill, so n = 3 gives 3 bytes.
        byte[] buf = new byte[raw.data.n];
        int clientIndex = getClientIndex();
        boolean ret = gl.glAreProgramsResidentNV(raw.data.n, raw.data.programs, buf);
        // The boolean result travels as 1 or 0, followed by n and the filled bytes.
        return new RawGLAreProgramsResidentNVReply(clientIndex, sequenceNumber, ret ? 1 : 0, raw.data.n, buf);
    }
}
