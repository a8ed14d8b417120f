/*
 * Executes the GLX single-op that detaches a shader from a program. run takes the renderer from
 * the supplied context and forwards both names from the decoded request to glDetachShader.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DetachShader;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLDetachShaderSingleCmd extends GLXRenderSingleRequest<RawGLsop_DetachShader>
{
	public GLDetachShaderSingleCmd(Client client, RawGLsop_DetachShader cmd)
	{
		super(client, cmd);
	}

	@Override
	public @Nullable
	RawReply run(@NotNull GLXContext glXContext)
	{
		IGLRender gl = glXContext.getGL();
		gl.glDetachShader(raw.data.program, raw.data.shader);
		// Null is returned because detaching yields nothing to send back.
		return null;
	}
}
