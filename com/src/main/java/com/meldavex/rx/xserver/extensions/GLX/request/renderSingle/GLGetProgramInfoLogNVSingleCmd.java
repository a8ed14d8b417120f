/*
 * Fetches a program's info log for a GLX client. The request's maxlen sizes a byte buffer; the
 * renderer writes the log into it and reports how many bytes it wrote. The reply carries that
 * count and a copy cut to it, and a negative maxlen skips the GL call and takes the bad-length
 * path.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramInfoLogNVReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramInfoLogNV;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class GLGetProgramInfoLogNVSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramInfoLogNV> {
    public GLGetProgramInfoLogNVSingleCmd(Client client, RawGLsop_GetProgramInfoLogNV r) { super(client, r); }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        int len = raw.data.maxlen;
        // new byte[len] would throw on a negative len, so this check has to come before the buffer
        // is allocated.
        if (len < 0) {
            RawReply reply = new RawGLGetProgramInfoLogNVReply(clientIndex, sequenceNumber, 0, new byte[0]);
            return safeBadLength(glXContext, "bad glGetProgramInfoLogNV size", reply);
        }
        byte[] imageBuffer = new byte[len];
        int[] resultSize = new int[1];
        gl.glGetProgramInfoLog(raw.data.program, len, resultSize, imageBuffer);

        // Cuts the buffer to the reported length; for example, a maxlen of 256 with a 40-byte log
        // sends 40 bytes, not 256.
        return new RawGLGetProgramInfoLogNVReply(clientIndex, sequenceNumber, resultSize[0], Arrays.copyOf(imageBuffer, resultSize[0]));
    }
}
