/*
 * Converts the GLX CreateProgramObjectARB single-op request between its wire form and its
 * compressed stream form. Its body carries only the context tag, so the RawGL_CreateProgramObject
 * payload is built empty on every read path. The factory registers the request under the GLX major
 * opcode and this minor opcode, marks it as sequenced and synchronous, and delegates to the static
 * readers. readBody and decode each consume one CARD32, and writeBody and encode each emit one.
 * The instance size is therefore a constant.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateProgramObject;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_CreateProgramObject;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_CreateProgramObjectEnvelope extends XRequestEnvelope<RawGLsop_CreateProgramObject> {
	public static final IRequestFactory<RawGLsop_CreateProgramObject> factory = new IRequestFactory<RawGLsop_CreateProgramObject>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_CreateProgramObjectARB;
		}
		public boolean hasSequenceNumber() {
			return true;
		}
		public boolean isSynchronous() {
			return true;
		}
		public GLsop_CreateProgramObjectEnvelope create(RawGLsop_CreateProgramObject request) {
			return new GLsop_CreateProgramObjectEnvelope(request);
		}
		public GLsop_CreateProgramObjectEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			// Neither detail nor length is needed, since the body is always a single tag.
			return GLsop_CreateProgramObjectEnvelope.readBody(clientIndex,sequenceNumber,buffer);
		}

		public GLsop_CreateProgramObjectEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_CreateProgramObjectEnvelope.decode(sequenceNumber,requestCache,clientCache,buffer);
		}
		public RawGLsop_CreateProgramObject translate(RawGLsop_CreateProgramObject request, ITranslator translator) {
			// The renumbered copy keeps the tag and the empty data object and takes the client
			// index and sequence number from the translator.
			return new RawGLsop_CreateProgramObject(translator.getClientIndex(),translator.getSequenceNumber(),request.tag,request.data);
		}
	};

	public static GLsop_CreateProgramObjectEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_CreateProgramObject data) {
		RawGLsop_CreateProgramObject request = new RawGLsop_CreateProgramObject(clientIndex,sequenceNumber,tag,data);
		return new GLsop_CreateProgramObjectEnvelope(request);
	}

	public static GLsop_CreateProgramObjectEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		// No payload fields follow the tag, so a fresh empty data object stands in for them.
		RawGL_CreateProgramObject data = new RawGL_CreateProgramObject();
		RawGLsop_CreateProgramObject request = new RawGLsop_CreateProgramObject(clientIndex,sequenceNumber,tag,data);
		return new GLsop_CreateProgramObjectEnvelope(request);
	}

	public static void writeBody(RawGLsop_CreateProgramObject request, XByteBuffer buffer) {
		// The tag is the only field written; nothing from the data object reaches the wire.
		buffer.putCARD32asInt(request.tag);
	}

	/**
	 * Reads just the tag from the stream and fills in the client from clientCache.
	 */
	public static GLsop_CreateProgramObjectEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		RawGL_CreateProgramObject data = new RawGL_CreateProgramObject();
		RawGLsop_CreateProgramObject request = new RawGLsop_CreateProgramObject(clientCache.index,sequenceNumber,tag,data);
		return new GLsop_CreateProgramObjectEnvelope(request);
	}

	/**
	 * One CARD32, matching the single value decode reads.
	 */
	public static void encode(RawGLsop_CreateProgramObject request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
	}


	public GLsop_CreateProgramObjectEnvelope(RawGLsop_CreateProgramObject request) {
		super(request);
	}

	public boolean isSynchronous() {
		return true;
	}

	/**
	 * A fixed total, because the request is only the header and the tag. writeBody subtracts the
	 * header from it and reserves the remainder for the tag.
	 */
	public int getSize() {
		return 8;
	}

	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Relies on the constant in getSize, so adding a body field means updating that value too.
		int size = getSize() - SIZEOF_XREQUEST_HEADER;
		XByteBuffer buffer = output.need(size);
		writeBody(request,buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { 
		encode(request,clientCache,requestCache,buffer);
	}
}
