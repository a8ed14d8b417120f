/*
 * Reads a byte range from a GL buffer object for a client. run first asks the renderer for the
 * buffer's total size. A negative size or offset, or a range running past the end, gets an empty
 * reply. Otherwise run reads into a padded array and returns the requested length, the first byte
 * and the data. Only the low words of the request's size and offset are used.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetBufferSubDataReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetBufferSubData;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/**
 * Replies to a glGetBufferSubData single request.
 */
public class GLGetBufferSubDataSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetBufferSubData> {
	/**
	 * The GL query name for a buffer's byte size, used to bound the requested range.
	 */
	private static final int GL_BUFFER_SIZE = 0x8764;

	public GLGetBufferSubDataSingleCmd(Client client, RawGLsop_GetBufferSubData data) {
		super(client, data);
	}

	public GLGetBufferSubDataSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest raw) {
		super(client, raw.getOpcode(), raw.getMinorOpcode(), new RawGLsop_GetBufferSubData(raw.clientIndex, raw.sequenceNumber, raw.tag, raw.getBufferSubData));
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
        IGLRender gl=glXContext.getGL();
        int clientIndex = this.getClientIndex();
        int size = raw.data.size_lo;
        int offset = raw.data.offset_lo;
        int[] bufferSize = new int[1];
        gl.glGetBufferParameteriv(raw.data.target, GL_BUFFER_SIZE, bufferSize);
        // Comparing offset with bufferSize - size instead of offset + size keeps the sum from
        // overflowing an int, since size is checked for being negative first. For example, a
        // 100-byte buffer with size 40 accepts offset 60 and rejects offset 70.
        if (size < 0 || offset < 0 || offset > bufferSize[0] - size)
        {
        	return new RawGLGetBufferSubDataReply(clientIndex, sequenceNumber, 0, (byte) 0, new byte[0]);
        }
        int psize = GLXExtension.glxPad(size);
        // A padded size smaller than the requested size gets the same empty reply as an
        // out-of-range request.
        if (psize < size)
        {
        	return new RawGLGetBufferSubDataReply(clientIndex, sequenceNumber, 0, (byte) 0, new byte[0]);
        }
        byte[] buf = new byte[psize];
        gl.glGetBufferSubData(raw.data.target, raw.data.offset_lo, raw.data.size_lo, buf);
        return new RawGLGetBufferSubDataReply(clientIndex,sequenceNumber, raw.data.size_lo, buf.length > 0 ? buf[0] : (byte) 0, buf);
	}
}
