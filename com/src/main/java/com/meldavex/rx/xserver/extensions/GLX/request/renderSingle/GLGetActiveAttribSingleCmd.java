/*
 * Serves the GLX single request that looks up one active vertex attribute of a program: run passes
 * the program, attribute index and a name buffer of maxlen bytes to the GL renderer, which writes
 * the name into the buffer and the name's length, size and type into one-element arrays.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetActiveAttribARBReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetActiveAttrib;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetActiveAttribSingleCmd extends
        GLXRenderSingleRequest<RawGLsop_GetActiveAttrib> {

    public GLGetActiveAttribSingleCmd(Client client,
            RawGLsop_GetActiveAttrib r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext)
            throws ErrorException {
        IGLRender gl = glXContext.getGL();

        int client_index = getClientIndex();

        int[] length = new int[1];
        int[] size = new int[1];
        int[] type = new int[1];
        // A negative maxlen is clamped to zero so the buffer allocation cannot throw.
        int maxlen = Math.max(0, raw.data.maxlen);
        byte[] name = new byte[maxlen];

        gl.glGetActiveAttrib(raw.data.program, raw.data.index, maxlen, length, size, type, name);

        // Calling trim on this removes the trailing nulls left in the buffer
        byte[] newBytes = (new String(name)).trim().getBytes();

        // length[0] is sent exactly as GL reported it and is not recomputed from newBytes.length,
        // which trimming may have shortened.
        return new RawGLGetActiveAttribARBReply(client_index, sequenceNumber, length[0], size[0], type[0], newBytes);
    }
}
