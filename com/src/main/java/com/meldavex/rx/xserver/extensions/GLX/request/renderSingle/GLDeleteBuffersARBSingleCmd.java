/*
 * Handles the GL single request that deletes n buffer objects. The request is built from its own
 * struct or from a plain vendor-private request. run forwards the count and buffer names to the
 * context's GL renderer and produces no reply object.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteBuffers;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLDeleteBuffersARBSingleCmd extends GLXRenderSingleRequest<RawGLsop_DeleteBuffers>
{
    public GLDeleteBuffersARBSingleCmd(Client client, RawGLsop_DeleteBuffers r)
    {
        super(client, r);
    }

    public GLDeleteBuffersARBSingleCmd(Client client, @NotNull RawGLXVendorPrivateRequest r)
    {
        // The plain vendor-private form is adapted here, matching the null result of run. Its
        // delete-buffers payload is copied together with client index, sequence number and tag.
        super(client,
            r.getOpcode(),
            r.getMinorOpcode(),
            new RawGLsop_DeleteBuffers(
                r.clientIndex,
                r.sequenceNumber,
                r.tag,
                r.deleteBuffers));
    }

    @Override
    @Nullable
    public RawReply run(@NotNull GLXContext glXContext)
    {
        IGLRender gl = glXContext.getGL();
        gl.glDeleteBuffersARB(raw.data.n, raw.data.buffers);
        return null;
    }
}
