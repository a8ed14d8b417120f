/*
 * Returns a separable convolution filter to the client. It first applies the client's byte-swap
 * choice to the GL pack state. It then reads the filter's width and height and sizes the row and
 * column buffers from them. If both sizes are usable, it fetches the filter into those buffers and
 * replies with the width, the height and both arrays. Otherwise it reports a bad length through
 * safeBadLength with an empty reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetSeparableFilterReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetSeparableFilter;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetSeparableFilterSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetSeparableFilter> {
    public GLGetSeparableFilterSingleCmd(Client client, RawGLsop_GetSeparableFilter cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        final IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        // The swap setting has to be in place before glGetSeparableFilter packs pixels, so the
        // returned bytes follow the order the client asked for.
        gl.glPixelStorei(GLConstants.GL_PACK_SWAP_BYTES.getValue(), raw.swapBytes);
        final int w[] = new int[1];
        gl.glGetConvolutionParameteriv(raw.target, GLConstants.GL_CONVOLUTION_WIDTH.getValue(), w);
        // The row buffer is treated as a w[0]-by-1-by-1 image in the requested format and type,
        // and its byte size is then padded by glxPad.
        int len1 = GLXExtension.glxPad(
                GLXImageSize.getTexSize(
                        raw.target,
                        raw.format,
                        raw.type,
                        w[0],
                        1, 1
                )
        );
        final int h[] = new int[1];
        gl.glGetConvolutionParameteriv(raw.target, GLConstants.GL_CONVOLUTION_HEIGHT.getValue(), h);
        // The column length is computed the same way as the row length, but from the height, as an
        // h[0]-by-1-by-1 image.
        int len2 = GLXExtension.glxPad(
                GLXImageSize.getTexSize(
                        raw.target,
                        raw.format,
                        raw.type,
                        h[0],
                        1, 1
                )
        );

        // Both lengths size byte arrays, so only non-negative values go on. A negative result from
        // either size helper takes the bad-length branch instead.
        if (len1 >= 0 && len2 >= 0) {
            byte row[] = new byte[len1];
            byte column[] = new byte[len2];
            // The span output is passed as null, so only row and column are filled.
            gl.glGetSeparableFilter(raw.target, raw.format, raw.type, row, column, null);

            return new RawGLGetSeparableFilterReply(clientIndex, sequenceNumber, w[0], h[0], row, column);
        } else {
            return safeBadLength(glXContext, "bad glGetSeparableFilter size", new RawGLGetSeparableFilterReply(clientIndex, sequenceNumber));
        }
    }
}
