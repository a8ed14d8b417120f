/*
 * Executes the GLX single-op that generates buffer object names, reached from a single request or
 * from a vendor-private-with-reply request. run allocates an int array of the requested count,
 * lets glGenBuffers fill it, and sends the names back in a reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenBuffersReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenBuffers;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGenBuffersSingleCmd extends GLXRenderSingleRequest<RawGLsop_GenBuffers>
{
	public GLGenBuffersSingleCmd(Client client, RawGLsop_GenBuffers cmd)
	{
		super(client, cmd);
	}

	public GLGenBuffersSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r)
	{
		super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_GenBuffers(r.clientIndex, r.sequenceNumber, r.tag, r.genBuffers));
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
		IGLRender gl = glXContext.getGL();

		// Create a response with the list
		int[] ids = new int[raw.data.n];
		int clientIndex = getClientIndex();
		// ids was sized from the same n, so GL writes exactly n names into it. For example, n = 3
		// gives a three-element array that is returned to the client. A negative n makes the
		// allocation throw NegativeArraySizeException before GL is called.
		gl.glGenBuffers(raw.data.n, ids);
		// The count travels with the array so the reply states how many names follow.
		return new RawGLGenBuffersReply(clientIndex, sequenceNumber, raw.data.n, ids);
	}
}
