/*
 * Answers a client's query for one integer parameter of a GL buffer object. run asks the context's
 * renderer for the value named by the request's target and value fields, then wraps the result in
 * a reply tagged with the client index and sequence number. The command can be built from an
 * already decoded payload or from a vendor-private-with-reply request.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetBufferParameterivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetBufferParameteriv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/**
 * Replies to a glGetBufferParameteriv single request.
 */
public class GLGetBufferParameterivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetBufferParameteriv> {
	public GLGetBufferParameterivSingleCmd(Client client, RawGLsop_GetBufferParameteriv data) {
		super(client, data);
	}

	/**
	 * Rebuilds the payload from the vendor-private request by copying its client index, sequence
	 * number and tag, and keeps the request's opcode and minor opcode for the base class.
	 */
	public GLGetBufferParameterivSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest raw) {
		super(client, raw.getOpcode(), raw.getMinorOpcode(), new RawGLsop_GetBufferParameteriv(raw.clientIndex, raw.sequenceNumber, raw.tag, raw.getBufferParameteriv));
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
        IGLRender gl=glXContext.getGL();
        // One slot is enough because this query yields a single integer, which matches the literal
        // 1 passed to the reply.
        int[] buf = new int[1];
        int clientIndex = this.getClientIndex();
        gl.glGetBufferParameteriv(raw.data.target, raw.data.value, buf);
        return new RawGLGetBufferParameterivReply(clientIndex, sequenceNumber, 1, buf[0]);
	}
}
