/*
 * Returns the float parameters of a GL color table. GLConstants gives the number of values the
 * parameter name yields, the renderer fills an array of that length, and the reply carries the
 * count, the first value and the full array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetColorTableParameterfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetColorTableParameterfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/**
 * Replies to a glGetColorTableParameterfv single request.
 */
public class GLGetColorTableParameterfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetColorTableParameterfv> {
	public GLGetColorTableParameterfvSingleCmd(Client client, RawGLsop_GetColorTableParameterfv cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
        IGLRender gl=glXContext.getGL();
        // The array length depends on the parameter name rather than being fixed, so parameters
        // that return several values get room for all of them.
        int n = GLConstants.findSize(raw.pname);
        float[] params = new float[n];
        int clientIndex = this.getClientIndex();
        gl.glGetColorTableParameterfv(raw.target, raw.pname, params);

        return new RawGLGetColorTableParameterfvReply(clientIndex,sequenceNumber, new RawGLXNewSingleFloat(n, params[0], params));
	}
}
