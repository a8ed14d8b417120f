/*
 * Answers a GLX single request asking whether a name is a vertex array object in the current
 * context's GL, replying with 1 for yes or 0 for no.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsVertexArrayReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsVertexArray;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

public class GLIsVertexArraySingleCmd extends GLXRenderSingleRequest<RawGLsop_IsVertexArray> {
	public GLIsVertexArraySingleCmd( Client client, RawGLsop_IsVertexArray r ) {
		super( client, r );
	}
	
	@Override
	public RawReply run( GLXContext glXContext ) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
		// The name comes from the raw request's data block, and the boolean result is sent as 1 or
		// 0.
		return new RawGLIsVertexArrayReply(clientIndex, sequenceNumber, gl.glIsVertexArray(raw.data.array)?1:0);
	}
}
