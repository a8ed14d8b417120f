/*
 * Answers a query for a GL buffer object's mapped pointer. The renderer writes the 64-bit value
 * into a one-element array, and run splits it into low and high 32-bit words for the reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetBufferPointervReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetBufferPointerv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.Nullable;

/**
 * Replies to a glGetBufferPointerv single request.
 */
public class GLGetBufferPointervSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetBufferPointerv> {
	public GLGetBufferPointervSingleCmd(Client client, RawGLsop_GetBufferPointerv data) {
		super(client, data);
	}

	@Nullable
	@Override
	public RawReply run(GLXContext glXContext) throws ErrorException
	{
        IGLRender gl=glXContext.getGL();
        int clientIndex = this.getClientIndex();
        long[] params = new long[1];

        gl.glGetBufferPointerv(raw.data.target, raw.data.pname, params);
        // the 64-bit pointer is sent as two 32-bit words
        int param_lo = (int) (params[0] & 0xFFFFFFFFL);
        // Shifting right by 32 and casting keeps exactly the upper word, because the cast drops
        // the sign-extended bits; for example, 0x0000000123456789L gives lo 0x23456789 and hi 0x1.
        int param_hi = (int) (params[0] >> 32);
        return new RawGLGetBufferPointervReply(clientIndex,sequenceNumber, 1, param_lo, param_hi, null);
	}
}
