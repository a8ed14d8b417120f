/*
 * Executes the GLX single-op that reserves a range of display list names and replies with the
 * first name GL hands back.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenListsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenLists;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGenListsSingleCmd extends GLXRenderSingleRequest<RawGLsop_GenLists>
{
	public GLGenListsSingleCmd(Client client, RawGLsop_GenLists cmd)
	{
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
		IGLRender gl = glXContext.getGL();
		int clientIndex = getClientIndex();

		// raw.range is the number of consecutive names wanted. glGenLists returns the first of
		// them, so range 4 returning 10 means names 10 to 13 are reserved, and 0 comes back when
		// none could be reserved.
		int ret = gl.glGenLists(raw.range);
		return new RawGLGenListsReply(clientIndex, sequenceNumber, ret);
	}
}
