/*
 * Converts the GLX AreProgramsResidentNV single-op request between its wire form and its
 * compressed stream form. The static factory registers the request under the GLX major opcode and
 * its own minor opcode, and marks it as sequenced and synchronous. It sends wire parsing to
 * readBody and stream decoding to decode. Both readers build the same
 * RawGLsop_AreProgramsResidentNV from a tag, a count and a list of program ids. writeBody and
 * encode emit those fields in the same order, so each reader must stay in step with its writer.
 * Each instance wraps one request and sizes its output from the program array.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AreProgramsResidentNV;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_AreProgramsResidentNV;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_AreProgramsResidentNVEnvelope extends XRequestEnvelope<RawGLsop_AreProgramsResidentNV> {
	public static final IRequestFactory<RawGLsop_AreProgramsResidentNV> factory = new IRequestFactory<RawGLsop_AreProgramsResidentNV>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_AreProgramsResidentNV;
		}
		public boolean hasSequenceNumber() {
			return true;
		}
		public boolean isSynchronous() {
			return true;
		}
		public GLsop_AreProgramsResidentNVEnvelope create(RawGLsop_AreProgramsResidentNV request) {
			return new GLsop_AreProgramsResidentNVEnvelope(request);
		}
		// The detail byte is dropped, and length is passed on only so that readBody can bound the
		// program count.
		public GLsop_AreProgramsResidentNVEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GLsop_AreProgramsResidentNVEnvelope.readBody(clientIndex,sequenceNumber,length,buffer);
		}

		public GLsop_AreProgramsResidentNVEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_AreProgramsResidentNVEnvelope.decode(sequenceNumber,requestCache,clientCache,buffer);
		}
		// Keeps the tag and the payload, but takes the client index and sequence number from the
		// translator, so a replayed request is renumbered for the playback session while the same
		// data object is reused.
		public RawGLsop_AreProgramsResidentNV translate(RawGLsop_AreProgramsResidentNV request, ITranslator translator) {
			return new RawGLsop_AreProgramsResidentNV(translator.getClientIndex(),translator.getSequenceNumber(),request.tag,request.data);
		}
	};

	/**
	 * The fixed part is 2 + 1 CARD32 words, and each program id adds one more. For example, 2 ids
	 * give 5 CARD32 words. The total follows programs.length.
	 */
	public static int getSize(RawGLsop_AreProgramsResidentNV request) {
		int size = 0;
		size += SIZEOF_CARD32 * (2 + ((1)));
		size += SIZEOF_CARD32 * request.data.programs.length;
		return size;
	}

	public static GLsop_AreProgramsResidentNVEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_AreProgramsResidentNV data) {
		RawGLsop_AreProgramsResidentNV request = new RawGLsop_AreProgramsResidentNV(clientIndex,sequenceNumber,tag,data);
		return new GLsop_AreProgramsResidentNVEnvelope(request);
	}

	public static GLsop_AreProgramsResidentNVEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int n = buffer.getINT32();
		// Rejects a negative count, or one larger than the request length, before any array is
		// allocated, so the allocation is bounded by length. The failure surfaces as
		// IllegalArgumentException, not as ErrorException.
		if (n < 0 || n > length) {
			throw new IllegalArgumentException("program count " + n + " does not fit request length " + length);
		}

		// getLISTofCARD32asInt fills the array it is given, so sizing it first makes it read
		// exactly n ids; a count of 0 yields an empty list.
		int[] programs = new int[n];
		buffer.getLISTofCARD32asInt(programs);
		RawGL_AreProgramsResidentNV data = new RawGL_AreProgramsResidentNV(n,programs);
		RawGLsop_AreProgramsResidentNV request = new RawGLsop_AreProgramsResidentNV(clientIndex,sequenceNumber,tag,data);
		return new GLsop_AreProgramsResidentNVEnvelope(request);
	}

	public static void writeBody(RawGLsop_AreProgramsResidentNV request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putINT32(request.data.n);
		buffer.putLISTofCARD32asInt(request.data.programs);
	}

	public static GLsop_AreProgramsResidentNVEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int n = buffer.decodeINT32();
		// The count comes from the stream and sets how many ids the decoder returns. Unlike
		// readBody, no bound is checked here, and the client index comes from clientCache.
		int[] programs = buffer.decodeLISTofCARD32asInt(n);
		RawGL_AreProgramsResidentNV data = new RawGL_AreProgramsResidentNV(n,programs);
		RawGLsop_AreProgramsResidentNV request = new RawGLsop_AreProgramsResidentNV(clientCache.index,sequenceNumber,tag,data);
		return new GLsop_AreProgramsResidentNVEnvelope(request);
	}

	/**
	 * Emits tag, count and ids in the order decode reads them back; neither cache is consulted.
	 */
	public static void encode(RawGLsop_AreProgramsResidentNV request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeINT32(request.data.n);
		buffer.encodeLISTofCARD32asInt(request.data.programs);
	}


	public GLsop_AreProgramsResidentNVEnvelope(RawGLsop_AreProgramsResidentNV request) {
		super(request);
	}

	public boolean isSynchronous() {
		return true;
	}

	public int getSize() {
		return getSize(request);
	}

	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// getSize counts the whole request, so subtracting SIZEOF_XREQUEST_HEADER reserves room
		// for just the tag, count and ids that writeBody puts in.
		int size = getSize(request) - SIZEOF_XREQUEST_HEADER;
		XByteBuffer buffer = output.need(size);
		writeBody(request,buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { 
		encode(request,clientCache,requestCache,buffer);
	}
}
