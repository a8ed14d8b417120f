/*
 * Answers glGetTexGeniv for a GLX client: the number of ints comes from pname, the context's
 * renderer fills an array of that size for the requested texture coordinate, and the reply holds
 * the count, the first value and the array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexGenivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexGeniv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTexGenivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTexGeniv> {
	public GLGetTexGenivSingleCmd(Client client, RawGLsop_GetTexGeniv cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext) {
		IGLRender gl = glXContext.getGL();
		// findSize turns pname into a value count that both sizes the renderer's output buffer and
		// becomes the count reported back.
		int n = GLConstants.findSize(raw.pname);
		int[] params = new int[n];
		int clientIndex = getClientIndex();
		gl.glGetTexGeniv(raw.coord, raw.pname, params);
		return new RawGLGetTexGenivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(n, params[0], params));
	}
}
