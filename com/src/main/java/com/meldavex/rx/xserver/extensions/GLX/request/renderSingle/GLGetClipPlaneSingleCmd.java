/*
 * Returns a user clip plane's equation to a client. The renderer fills four doubles for the plane
 * named in the request, and the whole array goes into the reply with the client index and sequence
 * number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetClipPlaneReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetClipPlane;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/**
 * Replies to a glGetClipPlane single request.
 */
public class GLGetClipPlaneSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetClipPlane> {
	public GLGetClipPlaneSingleCmd(Client client, RawGLsop_GetClipPlane cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
        IGLRender gl=glXContext.getGL();
        // A plane equation has four coefficients, so the array is sized to match what
        // glGetClipPlane writes.
        double[] equation = new double[4];
        int clientIndex = this.getClientIndex();

        gl.glGetClipPlane(raw.plane, equation);
        return new RawGLGetClipPlaneReply(clientIndex,sequenceNumber, equation);
	}
}
