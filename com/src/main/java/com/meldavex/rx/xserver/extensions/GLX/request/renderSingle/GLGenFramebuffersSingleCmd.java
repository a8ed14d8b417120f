/*
 * Executes the GLX single-op that generates framebuffer object names, reached from a single
 * request or from a vendor-private-with-reply request. run fills a freshly allocated array of the
 * requested size through glGenFramebuffers and returns it in a reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenFramebuffersReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenFramebuffers;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGenFramebuffersSingleCmd extends GLXRenderSingleRequest<RawGLsop_GenFramebuffers>
{
	public GLGenFramebuffersSingleCmd(Client client, RawGLsop_GenFramebuffers cmd)
	{
		super(client, cmd);
	}

	public GLGenFramebuffersSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r)
	{
		// The vendor-private form is rewrapped with its client index, sequence number, tag and
		// framebuffer payload, and its own opcode and minor opcode go to the base constructor.
		super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_GenFramebuffers(r.clientIndex, r.sequenceNumber, r.tag, r.genFramebuffers));
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
		IGLRender gl = glXContext.getGL();

		// Create a response with the list
		int[] ids = new int[raw.data.n];
		int clientIndex = getClientIndex();
		// The array length equals n, so n = 2 yields two names. A negative n fails at allocation,
		// before GL is reached.
		gl.glGenFramebuffers(raw.data.n, ids);
		// The reply carries the client index, the sequence number, the count and the generated
		// names.
		return new RawGLGenFramebuffersReply(clientIndex, sequenceNumber, raw.data.n, ids);
	}
}
