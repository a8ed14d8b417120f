/*
 * Converts the GLX CheckFramebufferStatus single-op request between its wire form and its
 * compressed stream form. The factory binds it to the GLX major opcode and this minor opcode,
 * marks it as sequenced and synchronous, and hands parsing to the static readBody and decode. The
 * body is fixed-size: a tag followed by one CARD32 that is wrapped as a RawGLConstant target.
 * Reading and writing use the same two-field order on both the wire path and the stream path.
 * Because the size never varies, getSize returns a constant instead of measuring the data.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CheckFramebufferStatus;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_CheckFramebufferStatus;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_CheckFramebufferStatusEnvelope extends XRequestEnvelope<RawGLsop_CheckFramebufferStatus> {
	public static final IRequestFactory<RawGLsop_CheckFramebufferStatus> factory = new IRequestFactory<RawGLsop_CheckFramebufferStatus>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_CheckFramebufferStatus;
		}
		public boolean hasSequenceNumber() {
			return true;
		}
		public boolean isSynchronous() {
			return true;
		}
		public GLsop_CheckFramebufferStatusEnvelope create(RawGLsop_CheckFramebufferStatus request) {
			return new GLsop_CheckFramebufferStatusEnvelope(request);
		}
		public GLsop_CheckFramebufferStatusEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			// The body has a fixed layout, so both detail and length are ignored and the reader
			// takes just the buffer.
			return GLsop_CheckFramebufferStatusEnvelope.readBody(clientIndex,sequenceNumber,buffer);
		}

		public GLsop_CheckFramebufferStatusEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_CheckFramebufferStatusEnvelope.decode(sequenceNumber,requestCache,clientCache,buffer);
		}
		public RawGLsop_CheckFramebufferStatus translate(RawGLsop_CheckFramebufferStatus request, ITranslator translator) {
			// Only the client index and sequence number are swapped for the translator's; the tag
			// and the data holding the target pass through unchanged.
			return new RawGLsop_CheckFramebufferStatus(translator.getClientIndex(),translator.getSequenceNumber(),request.tag,request.data);
		}
	};

	public static GLsop_CheckFramebufferStatusEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_CheckFramebufferStatus data) {
		RawGLsop_CheckFramebufferStatus request = new RawGLsop_CheckFramebufferStatus(clientIndex,sequenceNumber,tag,data);
		return new GLsop_CheckFramebufferStatusEnvelope(request);
	}

	/**
	 * The tag is read first, then the target value, which is wrapped in RawGLConstant so the
	 * payload holds it as a GL constant rather than a bare int.
	 */
	public static GLsop_CheckFramebufferStatusEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int value = buffer.getCARD32asInt();
		RawGLConstant target = new RawGLConstant(value);
		RawGL_CheckFramebufferStatus data = new RawGL_CheckFramebufferStatus(target);
		RawGLsop_CheckFramebufferStatus request = new RawGLsop_CheckFramebufferStatus(clientIndex,sequenceNumber,tag,data);
		return new GLsop_CheckFramebufferStatusEnvelope(request);
	}

	/**
	 * Unwraps the target back to its int value and writes it after the tag, the reverse of
	 * readBody.
	 */
	public static void writeBody(RawGLsop_CheckFramebufferStatus request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.target.value);
	}

	/**
	 * Mirrors readBody on the compressed stream: tag, then target. The client index comes from
	 * clientCache.
	 */
	public static GLsop_CheckFramebufferStatusEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int value = buffer.decodeCARD32asInt();
		RawGLConstant target = new RawGLConstant(value);
		RawGL_CheckFramebufferStatus data = new RawGL_CheckFramebufferStatus(target);
		RawGLsop_CheckFramebufferStatus request = new RawGLsop_CheckFramebufferStatus(clientCache.index,sequenceNumber,tag,data);
		return new GLsop_CheckFramebufferStatusEnvelope(request);
	}

	/**
	 * Writes the same two CARD32 fields in the order decode reads them; the caches play no part.
	 */
	public static void encode(RawGLsop_CheckFramebufferStatus request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.target.value);
	}


	public GLsop_CheckFramebufferStatusEnvelope(RawGLsop_CheckFramebufferStatus request) {
		super(request);
	}

	public boolean isSynchronous() {
		return true;
	}

	/**
	 * A constant, because the request never carries variable data. It must cover the header plus
	 * the tag and target words, since writeBody subtracts the header and reserves the rest.
	 */
	public int getSize() {
		return 12;
	}

	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Uses the constant size rather than a computed one, so any change to the body layout
		// requires changing getSize too.
		int size = getSize() - SIZEOF_XREQUEST_HEADER;
		XByteBuffer buffer = output.need(size);
		writeBody(request,buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { 
		encode(request,clientCache,requestCache,buffer);
	}
}
