/*
 * Answers glGetTexEnviv for a GLX client: pname decides how many ints are read, the context's
 * renderer fills an array of that length for the requested target, and the reply is built from the
 * count, the first value and the full array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexEnvivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexEnviv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTexEnvivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTexEnviv> {
	public GLGetTexEnvivSingleCmd(Client client, RawGLsop_GetTexEnviv cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext) {
		IGLRender gl = glXContext.getGL();
		// The size from findSize sets both the array length the renderer fills and the count
		// reported to the client, so the two always agree.
		int n = GLConstants.findSize(raw.pname);
		int []params = new int[n];
		int clientIndex = getClientIndex();
		gl.glGetTexEnviv(raw.target, raw.pname, params);
		return new RawGLGetTexEnvivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(n, params[0], params));
	}
}
