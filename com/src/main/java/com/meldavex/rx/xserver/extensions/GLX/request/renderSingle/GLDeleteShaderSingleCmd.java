/*
 * Executes the GLX single-op that deletes a shader. run takes the renderer from the context it is
 * handed and passes the shader name from the decoded request straight to glDeleteShader.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteShader;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLDeleteShaderSingleCmd extends GLXRenderSingleRequest<RawGLsop_DeleteShader>
{
	public GLDeleteShaderSingleCmd(Client client, RawGLsop_DeleteShader cmd)
	{
		super(client, cmd);
	}

	@Override
	public @Nullable
	RawReply run(@NotNull GLXContext glXContext)
	{
		IGLRender gl = glXContext.getGL();
		gl.glDeleteShader(raw.data.shader);
		// No reply object is built; the call's only effect is on the context's GL state.
		return null;
	}
}
