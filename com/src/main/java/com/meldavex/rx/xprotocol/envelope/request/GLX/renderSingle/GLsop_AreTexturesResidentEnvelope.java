/*
 * Converts the GLX AreTexturesResident single-op request between its wire form and its compressed
 * stream form. The factory ties the request to the GLX major opcode and its minor opcode, flags it
 * as sequenced and synchronous, and delegates to the static readBody and decode. A request is a
 * tag plus a counted list of texture ids. readBody and decode read the fields in the same order
 * that writeBody and encode write them. Output size is derived from the length of the textures
 * array, so the header reservation in writeBody tracks the list.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AreTexturesResident;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_AreTexturesResident;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_AreTexturesResidentEnvelope extends XRequestEnvelope<RawGLsop_AreTexturesResident> {
	public static final IRequestFactory<RawGLsop_AreTexturesResident> factory = new IRequestFactory<RawGLsop_AreTexturesResident>() {
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_AreTexturesResident;
		}
		public boolean hasSequenceNumber() {
			return true;
		}
		public boolean isSynchronous() {
			return true;
		}
		public GLsop_AreTexturesResidentEnvelope create(RawGLsop_AreTexturesResident request) {
			return new GLsop_AreTexturesResidentEnvelope(request);
		}
		// Only length is forwarded from the header fields; it serves as the upper limit on the
		// texture count.
		public GLsop_AreTexturesResidentEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return GLsop_AreTexturesResidentEnvelope.readBody(clientIndex,sequenceNumber,length,buffer);
		}

		public GLsop_AreTexturesResidentEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_AreTexturesResidentEnvelope.decode(sequenceNumber,requestCache,clientCache,buffer);
		}
		// Replaces the client index and sequence number with the translator's values and keeps the
		// original tag and data reference.
		public RawGLsop_AreTexturesResident translate(RawGLsop_AreTexturesResident request, ITranslator translator) {
			return new RawGLsop_AreTexturesResident(translator.getClientIndex(),translator.getSequenceNumber(),request.tag,request.data);
		}
	};

	/**
	 * Three fixed CARD32 words plus one per texture id: an empty list gives 3 words, and 4
	 * textures give 7.
	 */
	public static int getSize(RawGLsop_AreTexturesResident request) {
		int size = 0;
		size += SIZEOF_CARD32 * (2 + ((1)));
		size += SIZEOF_CARD32 * request.data.textures.length;
		return size;
	}

	public static GLsop_AreTexturesResidentEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_AreTexturesResident data) {
		RawGLsop_AreTexturesResident request = new RawGLsop_AreTexturesResident(clientIndex,sequenceNumber,tag,data);
		return new GLsop_AreTexturesResidentEnvelope(request);
	}

	public static GLsop_AreTexturesResidentEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int n = buffer.getINT32();
		// A count below zero, or above the request length, is refused before allocation, which
		// keeps the array no larger than length. This throws IllegalArgumentException rather than
		// an ErrorException.
		if (n < 0 || n > length) {
			throw new IllegalArgumentException("texture count " + n + " does not fit request length " + length);
		}

		// The list read is driven by the array length, so allocating n slots first makes exactly n
		// ids come off the buffer.
		int[] textures = new int[n];
		buffer.getLISTofCARD32asInt(textures);
		RawGL_AreTexturesResident data = new RawGL_AreTexturesResident(n,textures);
		RawGLsop_AreTexturesResident request = new RawGLsop_AreTexturesResident(clientIndex,sequenceNumber,tag,data);
		return new GLsop_AreTexturesResidentEnvelope(request);
	}

	public static void writeBody(RawGLsop_AreTexturesResident request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putINT32(request.data.n);
		buffer.putLISTofCARD32asInt(request.data.textures);
	}

	public static GLsop_AreTexturesResidentEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int n = buffer.decodeINT32();
		// The decoded count directly sizes the list; no range check is applied on this path, and
		// the client index is taken from clientCache.
		int[] textures = buffer.decodeLISTofCARD32asInt(n);
		RawGL_AreTexturesResident data = new RawGL_AreTexturesResident(n,textures);
		RawGLsop_AreTexturesResident request = new RawGLsop_AreTexturesResident(clientCache.index,sequenceNumber,tag,data);
		return new GLsop_AreTexturesResidentEnvelope(request);
	}

	/**
	 * Field order must match decode: tag, count, then the id list. The cache arguments are unused.
	 */
	public static void encode(RawGLsop_AreTexturesResident request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeINT32(request.data.n);
		buffer.encodeLISTofCARD32asInt(request.data.textures);
	}


	public GLsop_AreTexturesResidentEnvelope(RawGLsop_AreTexturesResident request) {
		super(request);
	}

	public boolean isSynchronous() {
		return true;
	}

	public int getSize() {
		return getSize(request);
	}

	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// The body reservation is the full size minus the request header, which leaves exactly the
		// tag, count and ids.
		int size = getSize(request) - SIZEOF_XREQUEST_HEADER;
		XByteBuffer buffer = output.need(size);
		writeBody(request,buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { 
		encode(request,clientCache,requestCache,buffer);
	}
}
