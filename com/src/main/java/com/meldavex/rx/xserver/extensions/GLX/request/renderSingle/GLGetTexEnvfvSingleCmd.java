/*
 * Answers glGetTexEnvfv for a GLX client: the value count is looked up from pname, a float array
 * of that size is filled by the context's renderer for the requested target, and the reply carries
 * the count, the first value and the whole array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexEnvfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexEnvfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTexEnvfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTexEnvfv> {

	public GLGetTexEnvfvSingleCmd(Client client, RawGLsop_GetTexEnvfv cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext) {
		IGLRender gl = glXContext.getGL();
		// findSize maps pname to the number of values it returns; that number sizes both the
		// buffer the renderer writes into and the count sent back.
		int n = GLConstants.findSize(raw.pname);

		float[] params = new float[n];
		int clientIndex = getClientIndex();
		gl.glGetTexEnvfv(raw.target, raw.pname, params);
		return new RawGLGetTexEnvfvReply(clientIndex, sequenceNumber, new RawGLXNewSingleFloat(n, params[0], params));
	}
}
