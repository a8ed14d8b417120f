/*
 * Executes the GLX single-op that sets up a feedback buffer. The buffer is kept in the context's
 * thread data rather than in the request, so run first sizes it there and then hands that same
 * buffer, with the requested size and type, to glFeedbackBuffer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_FeedbackBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLFeedbackBufferSingleCmd extends GLXRenderSingleRequest<RawGLsop_FeedbackBuffer>
{
	public GLFeedbackBufferSingleCmd(Client client, RawGLsop_FeedbackBuffer cmd)
	{
		super(client, cmd);
	}

	@Override
	public @Nullable
	RawReply run(@NotNull GLXContext glXContext)
	{
		IGLRender gl = glXContext.getGL();
		GLXContextThreadData threadData = glXContext.getThreadData();

		// A size of zero or less skips both steps, leaving any earlier buffer and GL setting as
		// they were.
		if( raw.size > 0 )
		{
			// This has to come before the GL call, which is given the buffer set up here.
			threadData.setFeedbackBuf(raw.size);
			gl.glFeedbackBuffer(raw.size, raw.type, threadData.getFeedbackBuf());
		}
		return null;
	}
}
