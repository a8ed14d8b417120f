/*
 * Answers a GLX single request asking whether an id names a query object in the current context's
 * GL, replying with 1 for yes or 0 for no.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsQueryReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsQuery;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLIsQuerySingleCmd extends GLXRenderSingleRequest<RawGLsop_IsQuery> {
	public GLIsQuerySingleCmd( Client client, RawGLsop_IsQuery r ) {
		super( client, r );
	}
	
	@Override
	public RawReply run( @NotNull GLXContext glXContext ) {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
		// The id is read straight from the raw request, not from a nested data block as in the
		// sibling commands.
		return new RawGLIsQueryReply(clientIndex, sequenceNumber, gl.glIsQuery(raw.id)?1:0);
	}
}
