/*
 * Executes the GLX single-op that deletes textures, reached either from a decoded single request
 * or from a vendor-private request. Both paths end in the same raw command, and run passes its
 * count and name array unchanged to glDeleteTextures without building a reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteTextures;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLDeleteTexturesSingleCmd extends GLXRenderSingleRequest<RawGLsop_DeleteTextures>
{
	public GLDeleteTexturesSingleCmd(Client client, RawGLsop_DeleteTextures r)
	{
		super(client, r);
	}

	public GLDeleteTexturesSingleCmd(Client client, @NotNull RawGLXVendorPrivateRequest r)
	{
		// The vendor-private form is rewrapped into a RawGLsop_DeleteTextures with the same client
		// index, sequence number and context tag, and the vendor-private request's opcode and
		// minor opcode go to the base constructor alongside it.
		super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_DeleteTextures(r.clientIndex, r.sequenceNumber, r.tag, r.deleteTextures));
	}

	@Override
	public @Nullable
	RawReply run(@NotNull GLXContext glXContext)
	{
		IGLRender gl = glXContext.getGL();

		// n is passed as given; nothing here checks it against the length of the textures array.
		gl.glDeleteTextures(raw.data.n, raw.data.textures);
		return null;
	}
}
