/*
 * Returns the integer parameters of a GL color table. The result array is sized by the count
 * GLConstants gives for the parameter name, the renderer fills it, and the reply carries the
 * count, the first value and every element.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetColorTableParameterivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetColorTableParameteriv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/**
 * Replies to a glGetColorTableParameteriv single request.
 */
public class GLGetColorTableParameterivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetColorTableParameteriv> {
	public GLGetColorTableParameterivSingleCmd(Client client, RawGLsop_GetColorTableParameteriv cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
        IGLRender gl=glXContext.getGL();
        // findSize decides how many ints the renderer may write into params.
        int n = GLConstants.findSize(raw.pname);
        int[] params = new int[n];
        int clientIndex = this.getClientIndex();
        gl.glGetColorTableParameteriv(raw.target, raw.pname, params);

        // The first element is passed separately from the array, along with the count n, in the
        // same way as the float variant of this query.
        return new RawGLGetColorTableParameterivReply(clientIndex,sequenceNumber, new RawGLXNewSingleInteger(n, params[0], params));
	}
}
