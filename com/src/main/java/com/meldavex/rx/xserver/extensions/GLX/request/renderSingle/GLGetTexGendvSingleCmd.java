/*
 * Answers glGetTexGendv for a GLX client: the number of doubles is taken from pname, the context's
 * renderer fills an array of that length for the requested texture coordinate, and the reply
 * carries the count, the first value and the array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexGendvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexGendv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTexGendvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTexGendv> {
	public GLGetTexGendvSingleCmd(Client client, RawGLsop_GetTexGendv cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext) {
		IGLRender gl = glXContext.getGL();
		// findSize gives the number of values pname yields, used both to size the buffer passed to
		// the renderer and as the count in the reply.
		int n = GLConstants.findSize(raw.pname);
		double[] params = new double[n];
		int clientIndex = getClientIndex();
		gl.glGetTexGendv(raw.coord, raw.pname, params);
		return new RawGLGetTexGendvReply(clientIndex, sequenceNumber, new RawGLXNewSingleDouble(n, params[0], params));
	}
}
