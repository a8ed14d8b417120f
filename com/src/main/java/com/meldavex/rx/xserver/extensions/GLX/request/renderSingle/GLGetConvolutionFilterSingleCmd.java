/*
 * Sends the contents of a GL convolution filter back to a client. run sets pack byte swapping from
 * the request and gets the filter's width, plus its height for targets that are not
 * one-dimensional. It turns these into a byte count for the requested format and type, then reads
 * the filter into an array of that size. The reply carries the width, height and data; a negative
 * byte count instead produces an empty reply through safeBadLength.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetConvolutionFilterReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetConvolutionFilter;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/**
 * Replies to a glGetConvolutionFilter single request.
 */
public class GLGetConvolutionFilterSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetConvolutionFilter> {
	public GLGetConvolutionFilterSingleCmd(Client client, RawGLsop_GetConvolutionFilter cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext) throws ErrorException
	{
        IGLRender gl=glXContext.getGL();
        int clientIndex = this.getClientIndex();
        int[] w = new int[1];
    	int[] h = new int[1];

        // This is applied before the read so the filter bytes come back in the order the client's
        // swap flag asks for.
        gl.glPixelStorei(GLConstants.GL_PACK_SWAP_BYTES.getValue(), raw.swapBytes);
        gl.glGetConvolutionParameteriv(raw.target, GLConstants.GL_CONVOLUTION_WIDTH.getValue(), w);

        // a one-dimensional filter has no height of its own
        if (raw.target == GLConstants.GL_CONVOLUTION_1D.getValue())
        {
        	h[0] = 1;
        }
        else
        {
        	gl.glGetConvolutionParameteriv(raw.target, GLConstants.GL_CONVOLUTION_HEIGHT.getValue(), h);
        }
        // Depth is 1 because a convolution filter has at most two dimensions; for a
        // one-dimensional filter of width 5, the size covers 5 x 1 x 1 pixels.
        int size = GLXImageSize.getTexSize(raw.target, raw.format, raw.type, w[0], h[0], 1);
        if (size >= 0)
        {
        	byte[] filter = new byte[size];
        	gl.glGetConvolutionFilter(raw.target, raw.format, raw.type, filter);
        	return new RawGLGetConvolutionFilterReply(clientIndex, sequenceNumber, w[0], h[0], filter);
        }
        else
        {
        	return safeBadLength(glXContext, "bad glGetConvolutionFilter size", new RawGLGetConvolutionFilterReply(clientIndex, sequenceNumber));
        }
	}
}
