/*
 * Answers glGetTexGenfv for a GLX client: pname sets how many floats are read, the context's
 * renderer fills an array of that size for the requested texture coordinate, and the reply packs
 * the count, the first value and the whole array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexGenfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexGenfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTexGenfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTexGenfv> {
	public GLGetTexGenfvSingleCmd(Client client, RawGLsop_GetTexGenfv cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext) {
		IGLRender gl = glXContext.getGL();
		// The count from findSize sizes the buffer passed to the renderer and is also sent as the
		// number of values in the reply.
		int n = GLConstants.findSize(raw.pname);
		float[] params = new float[n];
		int clientIndex = getClientIndex();
		gl.glGetTexGenfv(raw.coord, raw.pname, params);
		return new RawGLGetTexGenfvReply(clientIndex, sequenceNumber, new RawGLXNewSingleFloat(n, params[0], params));
	}
}
