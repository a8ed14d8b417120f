/*
 * Executes the GLX single-op that flushes GL and then the drawable. run issues glFlush on the
 * renderer, and runRequest adds a step after the base handling that flushes the GLX drawable of
 * the tagged context.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_Flush;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLFlushSingleCmd extends GLXRenderSingleRequest<RawGLsop_Flush>
{
	public GLFlushSingleCmd(Client client, RawGLsop_Flush cmd)
	{
		super(client, cmd);
	}

	@Override
	public @Nullable RawReply run(@NotNull GLXContext glXContext)
	{
		IGLRender gl = glXContext.getGL();

		gl.glFlush();
		return null;
	}

	@Override
	public void runRequest() throws ErrorException
	{
		// The base handling comes first, so an ErrorException it throws ends the request before
		// the drawable step is reached.
		super.runRequest();

		GLXContext context = getContextFromTag();
		// The drawable is flushed only when the tag's context is current and has a drawable
		// attached. In any other case nothing more happens.
		if( context.isCurrent() )
		{
			GLXDrawable glXDraw = context.getGLXDrawable();
			if( glXDraw != null )
				glXDraw.flush();
		}
	}
}
