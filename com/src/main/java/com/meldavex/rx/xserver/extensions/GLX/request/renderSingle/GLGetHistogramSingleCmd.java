/*
 * Answers a GLX single request for histogram contents. It sets pixel-pack byte swapping from the
 * request, asks the context's GL for the histogram width, and sizes a byte buffer from target,
 * format, type and that width. It then reads the histogram into the buffer, and the reply carries
 * both the width and the bytes. A negative size goes to safeBadLength with an empty reply instead.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetHistogramReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetHistogram;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetHistogramSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetHistogram> {
    public GLGetHistogramSingleCmd(Client client, RawGLsop_GetHistogram cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        final int clientIndex = getClientIndex();

        int[] width = new int[1];

        // The swap flag has to be set before glGetHistogram runs, because the pixels are packed
        // during that call in whatever byte order is then in effect.
        gl.glPixelStorei(GLConstants.GL_PACK_SWAP_BYTES.getValue(), raw.swapBytes);

        // The one-element array is an out parameter that the GL fills with the histogram's entry
        // count.
        gl.glGetHistogramParameteriv(raw.target, GLConstants.GL_HISTOGRAM_WIDTH.getValue(), width);

        // The histogram is sized as an image one row high and width[0] wide; with a width of 256,
        // the buffer holds 256 pixels of the requested format and type.
        int n = GLXImageSize.getTexSize(raw.target, raw.format, raw.type, width[0], 1, 1);
        if (n >= 0) {
            byte[] pixels = new byte[n];
            // A nonzero reset field in the request becomes true, so the GL may clear the histogram
            // after reading it.
            gl.glGetHistogram(raw.target, raw.reset != 0, raw.format, raw.type, pixels);
            return new RawGLGetHistogramReply(clientIndex, sequenceNumber, width[0], pixels);
        }
        return safeBadLength(glXContext, "bad glGetHistogram size", new RawGLGetHistogramReply(clientIndex, sequenceNumber));
    }
}
