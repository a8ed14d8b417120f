/*
 * Executes the GLX single-op that generates ARB program names, reached from a single request or
 * from a vendor-private-with-reply request. run fills an array of the requested size through
 * glGenProgramsARB and returns it in a RawGLGenProgramsReply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenProgramsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenProgramsARB;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGenProgramsARBSingleCmd extends GLXRenderSingleRequest<RawGLsop_GenProgramsARB>
{
	public GLGenProgramsARBSingleCmd(Client client, RawGLsop_GenProgramsARB cmd)
	{
		super(client, cmd);
	}

	public GLGenProgramsARBSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r)
	{
		// The vendor-private request's client index, sequence number, tag and program payload are
		// rewrapped into the single-op form, and its opcode and minor opcode go to the base
		// constructor.
		super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_GenProgramsARB(r.clientIndex, r.sequenceNumber, r.tag, r.genPrograms));
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
		IGLRender gl = glXContext.getGL();

		// Create a response with the list
		int[] ids = new int[raw.data.n];
		int clientIndex = getClientIndex();
		// GL fills ids, which was allocated with exactly n slots. A request for n = 5 returns five
		// program names, and a negative n throws at allocation before this call.
		gl.glGenProgramsARB(raw.data.n, ids);
		return new RawGLGenProgramsReply(clientIndex, sequenceNumber, raw.data.n, ids);
	}
}
