/*
 * Converts the GLX RenderMode reply between its raw form and the compressed stream form. The reply
 * holds ret, n, newmode and currentMode, and a list whose type depends on currentMode: floats in
 * fdata for GL_FEEDBACK, ints in idata for GL_SELECT. For other modes no list follows. getSize,
 * readBody, writeBody, decode and encode all test currentMode the same way, so the list counted,
 * written and read always match. The compressed form drops the 8 pad bytes, sends the element
 * count first and codes currentMode as a GLConstants enum. The static factory ties this class to
 * the GLX major opcode and the RenderMode minor opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLRenderModeReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLRenderModeReplyEnvelope extends XReplyEnvelope<RawGLRenderModeReply> {
	
	public static int getSize(RawGLRenderModeReply response) {
		// Adds 4 bytes per element of the array that matches currentMode; any other mode adds
		// nothing, and the array of a mode that does not match is never touched, so it may be
		// null.
		int size = 32;
		if (response.currentMode==GLConstants.GL_FEEDBACK.getValue()) size += (4)*response.fdata.length;
		if (response.currentMode==GLConstants.GL_SELECT.getValue()) size += (4)*response.idata.length;
		return size;
	}
	
	public static GLRenderModeReplyEnvelope create(int serialNumber, int clientIndex, long sequenceNumber,
			int ret, int n, int newmode, int currentMode, float[] fdata,
			int[] idata) {
		
		RawGLRenderModeReply response = new RawGLRenderModeReply(clientIndex, sequenceNumber, ret, n, newmode,
				currentMode, fdata, idata);
		return new GLRenderModeReplyEnvelope(response, serialNumber);
	}
	
	public static GLRenderModeReplyEnvelope readBody(int serialNumber, int clientIndex, long sequenceNumber,
			int length, XByteBuffer in) {
		
		// The fixed body is ret, n, newmode, currentMode and 8 pad bytes, 24 bytes in all.
		final int ret = in.getINT32();
		final int n = in.getINT32();
		final int newmode = in.getINT32();
		final int currentMode = in.getCARD32asInt();
		in.skipPAD8(8);
		
		// Each float or int takes 4 bytes, so length is also the element count: length 6 in
		// GL_FEEDBACK mode gives 6 floats. The array for the other mode stays null, so consumers
		// must check currentMode before using fdata or idata.
		float[] fdata = null;
		if (currentMode==GLConstants.GL_FEEDBACK.getValue()) {
			fdata = new float[length];
			in.getLISTofFLOAT32(fdata);
		}
		
		int[] idata = null;
		if (currentMode==GLConstants.GL_SELECT.getValue()) {
			idata = new int[length];
			in.getLISTofINT32(idata);
		}
		
		RawGLRenderModeReply response= new RawGLRenderModeReply(clientIndex, sequenceNumber, ret, n, newmode, currentMode, fdata, idata);
		return new GLRenderModeReplyEnvelope(response, serialNumber);
	}
		
	public static void writeBody(RawGLRenderModeReply response, XByteBuffer out) {
		out.putINT32(response.ret);
		out.putINT32(response.n);
		out.putINT32(response.newmode);
		out.putCARD32asInt(response.currentMode);
		out.putPAD8(8);
		
		// The list written here must be the one getSize counted, because writeBody(OutputBuffer)
		// reserves exactly 4 bytes per element of that list.
		if (response.currentMode==GLConstants.GL_FEEDBACK.getValue()) {
			out.putLISTofFLOAT32(response.fdata);
		}
		if (response.currentMode==GLConstants.GL_SELECT.getValue()) {
			out.putLISTofINT32(response.idata);
		}
	}
	
	public static GLRenderModeReplyEnvelope decode(int serialNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer in) {
		
		// length comes first so the list size is known before the data that depends on the mode.
		// currentMode is coded as an enum against GLConstants, so encode must use the same class
		// and the same field order.
		final int length = in.decodeLength();
		final int ret = in.decodeINT32();
		final int n = in.decodeINT32();
		final int newmode = in.decodeINT32();
		final int currentMode = in.decodeENUMasInt(GLConstants.class);
				
		// Only the list matching the decoded mode is read, which mirrors the checks in encode; the
		// other array stays null.
		float[] fdata = currentMode==GLConstants.GL_FEEDBACK.getValue() ? in.decodeLISTofFLOAT32(length) : null;
		int[] idata = currentMode==GLConstants.GL_SELECT.getValue() ? in.decodeLISTofINT32(length) : null;
		
		RawGLRenderModeReply response = new RawGLRenderModeReply(clientCache.index, requestCache.sequenceNumber, ret, n, newmode, currentMode, fdata, idata);
		return new GLRenderModeReplyEnvelope(response, serialNumber);
	}
	
	public static void encode(RawGLRenderModeReply response, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer out) {
		
		// This is the element count of the mode's list: 6 floats in feedback mode give a size of
		// 56, and (56 - 32) >> 2 = 6. In other modes it is 0 and no list is encoded.
		final int length = (getSize(response)-32)>>2;
		out.encodeLength(length);
		out.encodeINT32(response.ret);
		out.encodeINT32(response.n);
		out.encodeINT32(response.newmode);
		out.encodeENUMasInt(response.currentMode, GLConstants.class);
		if (response.currentMode==GLConstants.GL_FEEDBACK.getValue()) {
			out.encodeLISTofFLOAT32(response.fdata);
		}
		if (response.currentMode==GLConstants.GL_SELECT.getValue()) {
			out.encodeLISTofINT32(response.idata);
		}
	}
	
	public GLRenderModeReplyEnvelope(final RawGLRenderModeReply response, final int serialNumber) {
		super(response, serialNumber);
	}
	
	@Override
	public int getSize() {
		return getSize(response);
	}
			
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Reserves the 24 fixed body bytes plus 4 bytes per element of the list chosen by the
		// mode.
		XByteBuffer bb = out.need(this.getSize()-8);
		writeBody(response, bb);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer out) {
		encode(response, requestCache, clientCache, out);
	}
	
	public static final IReplyFactory<RawGLRenderModeReply> factory = new IReplyFactory<RawGLRenderModeReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_RenderMode;
		}
		
		@Override
		public GLRenderModeReplyEnvelope create(int remote, RawGLRenderModeReply response) {
			return new GLRenderModeReplyEnvelope(response, remote);
		}

		@Override
		public GLRenderModeReplyEnvelope readBody(int serialNumber, int clientIndex,
				byte detail, long sequenceNumber, int length, XByteBuffer in) {
			// The header length is passed on because it gives the number of list elements.
			return GLRenderModeReplyEnvelope.readBody(serialNumber, clientIndex, sequenceNumber, length, in);
		}
		
		@Override
		public GLRenderModeReplyEnvelope decode(int serialNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer in) {
			return GLRenderModeReplyEnvelope.decode(serialNumber, requestCache, clientCache, in);
		}
	};	
}
