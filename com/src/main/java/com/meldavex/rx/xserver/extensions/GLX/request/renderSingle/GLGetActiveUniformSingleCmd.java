/*
 * Serves the GLX single request for one active uniform of a program: run gives the GL renderer the
 * program, uniform index and a maxlen-byte buffer, then returns the reported length, size, type
 * and the name bytes in a reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetActiveUniformReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetActiveUniform;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetActiveUniformSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetActiveUniform> {

    public GLGetActiveUniformSingleCmd(Client client, RawGLsop_GetActiveUniform r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();

        int client_index = getClientIndex();
        byte[] name;
        int[] length = new int[1];

        int[] size = new int[1];

        int[] type = new int[1];

        // Clamping stops a negative maxlen from making the buffer allocation throw.
        int maxlen = Math.max(0, raw.data.maxlen);
        name = new byte[maxlen];

        gl.glGetActiveUniform(raw.data.program, raw.data.index, maxlen, length, size, type, name);

        // The copy size is the reported length, bounded by the buffer size and by zero. With
        // maxlen 16, a length of 5 copies 5 bytes, a reported 20 copies 16, and a negative length
        // copies none.
        byte newbuf[] = new byte[Math.max(0, Math.min(length[0], name.length))];

        System.arraycopy(name, 0, newbuf, 0, newbuf.length);  // Keep only the returned length, dropping the trailing null

        return new RawGLGetActiveUniformReply(client_index, sequenceNumber, length[0], size[0], type[0], newbuf);
    }
}
