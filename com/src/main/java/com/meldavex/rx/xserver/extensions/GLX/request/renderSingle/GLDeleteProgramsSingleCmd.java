/*
 * Handles the GL single request that deletes n programs. The request is built from its own struct
 * or adapted from a plain vendor-private request. run forwards the count and program names to the
 * context's GL renderer and yields no reply object.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeletePrograms;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLDeleteProgramsSingleCmd extends GLXRenderSingleRequest<RawGLsop_DeletePrograms>
{

    public GLDeleteProgramsSingleCmd(Client client, RawGLsop_DeletePrograms r)
    {
        super(client, r);
    }

    public GLDeleteProgramsSingleCmd(Client client, RawGLXVendorPrivateRequest r)
    {
        // The plain vendor-private form is taken, matching the null result of run. Opcode and
        // minor opcode go to the base class; the program-deletion payload is copied with client
        // index, sequence number and tag.
        super(client,
            r.getOpcode(),
            r.getMinorOpcode(),
            new RawGLsop_DeletePrograms(
                r.clientIndex,
                r.sequenceNumber,
                r.tag,
                r.deleteProgramsARB));
    }

    @Override
    @Nullable
    public RawReply run(@NotNull GLXContext glXContext)
    {
        IGLRender gl = glXContext.getGL();
        gl.glDeleteProgramsARB(raw.data.n, raw.data.programs);
        return null;
    }
}
