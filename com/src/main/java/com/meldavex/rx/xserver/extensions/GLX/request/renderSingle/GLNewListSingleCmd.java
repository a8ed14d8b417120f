/*
 * Starts a display list in the current context's GL, using the list number and mode from the
 * request. No reply is built.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_NewList;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLNewListSingleCmd extends GLXRenderSingleRequest<RawGLsop_NewList> {
	public GLNewListSingleCmd( Client client, RawGLsop_NewList r ) {
		super( client, r );
	}
	
	@Override @Nullable
	public RawReply run( @NotNull GLXContext glXContext ) {
        IGLRender gl = glXContext.getGL();
		gl.glNewList(raw.list, raw.mode);
		// Returning null means no reply object is produced, as the @Nullable on run allows.
		return null;
	}
}
