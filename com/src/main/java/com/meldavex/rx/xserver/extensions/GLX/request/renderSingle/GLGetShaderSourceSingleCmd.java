/*
 * Returns the source text of a shader. A negative maxlen is rejected as a bad length with an empty
 * reply. Otherwise the GL fills a buffer of maxlen bytes and reports a size. The reply carries
 * that size and a string decoded from the buffer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetShaderSourceReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetShaderSource;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetShaderSourceSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetShaderSource> {
    public GLGetShaderSourceSingleCmd(Client client, RawGLsop_GetShaderSource r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        final IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        // A negative maxlen would make the allocation below throw, so it is answered as a bad
        // length first.
        if (raw.data.maxlen < 0) {
            return safeBadLength(glXContext, "bad glGetShaderSource size", new RawGLGetShaderSourceReply(clientIndex, sequenceNumber, 0, ""));
        }
        byte[] buf = new byte[raw.data.maxlen];
        final int[] size = new int[1];
        // buf.length equals maxlen, so the GL is limited to the buffer it was given.
        gl.glGetShaderSource(raw.data.shader, buf.length, size, buf);

        return new RawGLGetShaderSourceReply(clientIndex, sequenceNumber, size[0], new String(buf));
    }
}
