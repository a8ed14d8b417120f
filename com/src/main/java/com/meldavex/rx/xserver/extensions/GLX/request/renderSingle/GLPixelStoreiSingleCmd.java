/*
 * Sets an integer pixel-storage parameter in the current context's GL, using the name and value
 * taken from the request. It sends no reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_PixelStorei;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLPixelStoreiSingleCmd extends GLXRenderSingleRequest<RawGLsop_PixelStorei> {
	public GLPixelStoreiSingleCmd( Client client, RawGLsop_PixelStorei cmd ) {
		super( client, cmd );
	}
	
	@Override @Nullable
	public RawReply run( @NotNull GLXContext glXContext ) {
        IGLRender gl = glXContext.getGL();
		gl.glPixelStorei(raw.pname, raw.param);
		// Returning null signals there is no reply, as the @Nullable on run permits.
		return null;
	}
}
