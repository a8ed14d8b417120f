/*
 * Sets a float pixel-storage parameter in the current context's GL, using the name and value from
 * the request. No reply is built.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_PixelStoref;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLPixelStorefSingleCmd extends GLXRenderSingleRequest<RawGLsop_PixelStoref> {
	public GLPixelStorefSingleCmd( Client client, RawGLsop_PixelStoref r ) {
		super( client, r );
	}
	
	@Override @Nullable
	public RawReply run( @NotNull GLXContext glXContext ) {
        IGLRender gl = glXContext.getGL();
		gl.glPixelStoref(raw.pname, raw.param);
		// Returns null, so callers of run must handle the absence of a reply for this command.
		return null;
	}
}
