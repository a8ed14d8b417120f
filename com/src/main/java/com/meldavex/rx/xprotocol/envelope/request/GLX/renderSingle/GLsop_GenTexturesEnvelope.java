/*
 * Handles the GLX GenTextures single request (a 32-bit tag and a signed 32-bit count n held in
 * RawGL_GenTextures), converting it to and from raw bytes, the compressor's stream and a
 * renumbered playback copy. Its factory implements IGLXRenderRequestFactory and adds a readBody
 * overload with a swappedGLX flag. That overload reads n in the byte order opposite to the
 * buffer's and then restores the buffer's order. The factory reports the GLX major and GenTextures
 * minor opcodes and a sequenced, synchronous request, and delegates parsing to the static methods.
 * Writers always emit tag then n in the buffer's own order.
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
import com.meldavex.rx.xprotocol.factory.request.IGLXRenderRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenTextures;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenTextures;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class GLsop_GenTexturesEnvelope extends XRequestEnvelope<RawGLsop_GenTextures> {

	/**
	 * Stateless; both readBody overloads and decode delegate to the matching static methods.
	 */
	public static final IGLXRenderRequestFactory<RawGLsop_GenTextures> factory = new IGLXRenderRequestFactory<RawGLsop_GenTextures>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GenTextures;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		// Agrees with the instance isSynchronous override, which also returns true.
		@Override
		public boolean isSynchronous() {
			return true;
		}

		@Override
		public GLsop_GenTexturesEnvelope create(RawGLsop_GenTextures request) {
			return new GLsop_GenTexturesEnvelope(request);
		}

		@Override
		public GLsop_GenTexturesEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				 XByteBuffer buffer) throws ErrorException {
			return GLsop_GenTexturesEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		// Same 8-byte body as the plain overload; swappedGLX only changes how n is read.
		@Override
		public GLsop_GenTexturesEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				 XByteBuffer buffer, boolean swappedGLX) throws ErrorException {
			return GLsop_GenTexturesEnvelope.readBody(clientIndex, sequenceNumber, buffer, swappedGLX);
		}

		@Override
		public GLsop_GenTexturesEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLsop_GenTexturesEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Replaced by the translator's client index and sequence number; tag and data pass
		// through, so the replayed request is numbered for the playback session.
		@Override
		public RawGLsop_GenTextures translate(RawGLsop_GenTextures request, ITranslator translator) {
			return new RawGLsop_GenTextures(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
		}

	};

	public static GLsop_GenTexturesEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GenTextures data) {
		RawGLsop_GenTextures request = new RawGLsop_GenTextures(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GenTexturesEnvelope(request);
	}

	/**
	 * Both fields are read in the buffer's current byte order; a negative n reaches the
	 * RawGL_GenTextures constructor without any check here.
	 */
	public static GLsop_GenTexturesEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int tag = buffer.getCARD32asInt();
		int n = buffer.getINT32();
		RawGL_GenTextures data = new RawGL_GenTextures(n);
		RawGLsop_GenTextures request = new RawGLsop_GenTextures(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GenTexturesEnvelope(request);
	}

	/**
	 * The tag is always read in the buffer's own order; only n is read in the opposite order when
	 * swappedGLX is set.
	 */
	public static GLsop_GenTexturesEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer,
			boolean swappedGLX) throws ErrorException
	{
		int tag = buffer.getCARD32asInt();
		RawGL_GenTextures data = null;

		if (swappedGLX)
		{
			// The order is saved so that the finally block can restore it even if getINT32 throws,
			// leaving later reads on this buffer unaffected.
			ByteOrder o = buffer.order();

			try
			{
				// Flips to the opposite order: if the count 5 is stored as bytes 05 00 00 00 in a
				// big-endian buffer, a plain read gives 83886080 and the flipped read gives 5.
				buffer.order((o == ByteOrder.LITTLE_ENDIAN) ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

				int n = buffer.getINT32();
				data = new RawGL_GenTextures(n);
			}
			finally
			{
				buffer.order(o);
			}
		}
		else
		{
			// Without swappedGLX this path matches the plain readBody exactly.
			int n = buffer.getINT32();
			data = new RawGL_GenTextures(n);
		}

		RawGLsop_GenTextures request = new RawGLsop_GenTextures(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GenTexturesEnvelope(request);
	}

	/**
	 * Always writes both fields in the buffer's own order; the swapped reading has no counterpart
	 * here.
	 */
	public static void writeBody(RawGLsop_GenTextures request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.tag);
		buffer.putINT32(request.data.n);
	}

	/**
	 * The client index comes from clientCache.index; decode and encode must keep the same field
	 * order.
	 */
	public static GLsop_GenTexturesEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tag = buffer.decodeCARD32asInt();
		int n = buffer.decodeINT32();
		RawGL_GenTextures data = new RawGL_GenTextures(n);
		RawGLsop_GenTextures request = new RawGLsop_GenTextures(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_GenTexturesEnvelope(request);
	}

	public static void encode(RawGLsop_GenTextures request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeINT32(request.data.n);
	}

	public GLsop_GenTexturesEnvelope(RawGLsop_GenTextures request) {
		super(request);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

    /**
     * 12 bytes: the 8 reserved by writeBody plus 4 that writeBody does not write.
     */
    @Override
	public int getSize() {
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Exactly the two 4-byte fields that the static writeBody fills.
		XByteBuffer buffer = output.need(8);
		GLsop_GenTexturesEnvelope.writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		GLsop_GenTexturesEnvelope.encode(request, clientCache, requestCache, buffer);
	}

}
