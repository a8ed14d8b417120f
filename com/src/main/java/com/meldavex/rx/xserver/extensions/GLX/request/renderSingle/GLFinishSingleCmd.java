/*
 * Executes the GLX single-op that waits for GL to finish. run calls glFinish on the context's
 * renderer and, unlike the other no-result commands, always returns a reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLFinishReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_Finish;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLFinishSingleCmd extends GLXRenderSingleRequest<RawGLsop_Finish>
{
	public GLFinishSingleCmd(Client client, RawGLsop_Finish cmd)
	{
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
		IGLRender gl = glXContext.getGL();

		gl.glFinish();
		// The reply is built only after glFinish returns, so the client receiving it knows earlier
		// commands have completed. It echoes the client index and the request's sequence number.
		return new RawGLFinishReply(getClientIndex(), sequenceNumber);
	}
}
