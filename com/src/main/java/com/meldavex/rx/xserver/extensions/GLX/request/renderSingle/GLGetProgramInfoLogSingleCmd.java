/*
 * Serves a program info log request over GLX. maxlen from the request sizes the buffer, the
 * renderer fills it and reports the written length, and the reply holds that length with the
 * buffer cut to match. A negative maxlen goes straight to the bad-length handling without touching
 * the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramInfoLogReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramInfoLog;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class GLGetProgramInfoLogSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramInfoLog> {
    public GLGetProgramInfoLogSingleCmd(Client client, RawGLsop_GetProgramInfoLog r) { super(client, r); }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        int len = raw.data.maxlen;
        // A negative maxlen cannot size an array, so it goes to safeBadLength with a zero-length
        // reply before any buffer is made.
        if (len < 0) {
            RawReply reply = new RawGLGetProgramInfoLogReply(clientIndex, sequenceNumber, 0, new byte[0]);
            return safeBadLength(glXContext, "bad glGetProgramInfoLog size", reply);
        }
        byte[] imageBuffer = new byte[len];
        int[] resultSize = new int[1];
        gl.glGetProgramInfoLog(raw.data.program, len, resultSize, imageBuffer);

        // Arrays.copyOf cuts the buffer to resultSize[0]; with a maxlen of 100 and 12 bytes
        // written, the reply holds 12 bytes.
        return new RawGLGetProgramInfoLogReply(clientIndex, sequenceNumber, resultSize[0], Arrays.copyOf(imageBuffer, resultSize[0]));
    }
}
