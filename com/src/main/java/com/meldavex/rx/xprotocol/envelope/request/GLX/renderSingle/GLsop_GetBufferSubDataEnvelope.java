/*
 * Wraps a GLX GetBufferSubData single request, which carries a tag, a buffer offset and a size,
 * each split into low and high 32-bit halves, and a target. It converts that request to and from
 * raw X byte buffers with writeBody and readBody, and to and from the compressor stream with
 * encode and decode. The static factory routes reading and decoding to the static methods here and
 * rebuilds requests for playback. Each pair of writer and reader must agree on the order tag,
 * offset_lo, offset_hi, size_lo, size_hi, target. That order puts target last, unlike the pointer
 * request in the same package.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetBufferSubData;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetBufferSubData;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * @see com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetBufferSubData
 */
public final class GLsop_GetBufferSubDataEnvelope extends XRequestEnvelope<RawGLsop_GetBufferSubData>
{

	/*************************************************************************/
	// Publics
	/*************************************************************************/

	public static final IRequestFactory<RawGLsop_GetBufferSubData> factory =
		new IRequestFactory<RawGLsop_GetBufferSubData>()
		{
			public OpCode getMajorOpCode()
			{
				// Combined with the minor opcode below, this identifies the request for the
				// factory's users.
				return OpCode.GLX;
			}

			public Enum getMinorOpCode()
			{
				return GLXOpCode.X_GLsop_GetBufferSubData;
			}

			// Both flags are true; the instance isSynchronous below repeats this and must stay
			// consistent with it.
			public boolean hasSequenceNumber()
			{
				return true;
			}

			public boolean isSynchronous()
			{
				return true;
			}

			public GLsop_GetBufferSubDataEnvelope create(RawGLsop_GetBufferSubData request)
			{
				return new GLsop_GetBufferSubDataEnvelope(request);
			}
			
			// Detail and length are not forwarded; the body is a fixed 24 bytes read by the static
			// readBody.
			public GLsop_GetBufferSubDataEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
			{
				return GLsop_GetBufferSubDataEnvelope.readBody(clientIndex, sequenceNumber, buffer);
			}
			
			public GLsop_GetBufferSubDataEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
			{
				return GLsop_GetBufferSubDataEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
			}

			// Only the client index and sequence number are replaced; tag and the same data object
			// are carried over unchanged.
			public RawGLsop_GetBufferSubData translate(RawGLsop_GetBufferSubData request, ITranslator translator)
			{
				return new RawGLsop_GetBufferSubData(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					request.tag, request.data);
			}
		};


	/*************************************************************************/

	public static GLsop_GetBufferSubDataEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetBufferSubData data)
	{
		// Packs the caller's parts into a raw request and wraps it; no bytes are read or written.
		RawGLsop_GetBufferSubData request =
			new RawGLsop_GetBufferSubData(
				clientIndex, sequenceNumber,
				tag, data);

		return new GLsop_GetBufferSubDataEnvelope(request);
	}

	/*************************************************************************/

	public static void writeBody(RawGLsop_GetBufferSubData request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);
		// Offset and size each travel as two signed 32-bit halves, low half first. They are
		// written unchanged and nothing here combines them into one 64-bit value.
		buffer.putINT32(request.data.offset_lo);
		buffer.putINT32(request.data.offset_hi);
		buffer.putINT32(request.data.size_lo);
		buffer.putINT32(request.data.size_hi);
		// Six 4-byte words in all, 6 × 4 = 24 bytes, matching need(24) below.
		buffer.putCARD32asInt(request.data.target);
	}

	public static GLsop_GetBufferSubDataEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		// Reads the six words back in writeBody's order; moving target ahead of the offset halves
		// would shift every field by one word.
		int tag = buffer.getCARD32asInt();
		int offset_lo = buffer.getINT32();
		int offset_hi = buffer.getINT32();
		int size_lo = buffer.getINT32();
		int size_hi = buffer.getINT32();
		int target = buffer.getCARD32asInt();

		RawGL_GetBufferSubData data = new RawGL_GetBufferSubData(offset_lo, offset_hi, size_lo, size_hi, target);

		RawGLsop_GetBufferSubData request =
			new RawGLsop_GetBufferSubData(
				clientIndex, sequenceNumber,
				tag, data);

		return new GLsop_GetBufferSubDataEnvelope(request);
	}

	/*************************************************************************/

	public static void encode(RawGLsop_GetBufferSubData request, ForwarderClientState clientCache,
		SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// The encoded order is the same as writeBody's, and decode depends on it.
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeINT32(request.data.offset_lo);
		buffer.encodeINT32(request.data.offset_hi);
		buffer.encodeINT32(request.data.size_lo);
		buffer.encodeINT32(request.data.size_hi);
		buffer.encodeCARD32asInt(request.data.target);
	}

	public static GLsop_GetBufferSubDataEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
		ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The client index comes from clientCache.index, since decode has no client index
		// argument.
		int tag = buffer.decodeCARD32asInt();
		int offset_lo = buffer.decodeINT32();
		int offset_hi = buffer.decodeINT32();
		int size_lo = buffer.decodeINT32();
		int size_hi = buffer.decodeINT32();
		int target = buffer.decodeCARD32asInt();

		// The four halves go into the data object in the order they were read, so offset_lo stays
		// before offset_hi and size_lo before size_hi.
		RawGL_GetBufferSubData data = new RawGL_GetBufferSubData(offset_lo, offset_hi, size_lo, size_hi, target);

		RawGLsop_GetBufferSubData request =
			new RawGLsop_GetBufferSubData(
				clientCache.index, sequenceNumber,
				tag, data);

		return new GLsop_GetBufferSubDataEnvelope(request);
	}

	/*************************************************************************/
	// Constructors
	/*************************************************************************/

	public GLsop_GetBufferSubDataEnvelope(RawGLsop_GetBufferSubData request)
	{
		super(request);
	}

	/*************************************************************************/

	public boolean isSynchronous()
	{
		return true;
	}

	/*************************************************************************/

	public int getSize()
	{
		// 28 is the 24 body bytes from writeBody plus 4 bytes that this class does not write.
		return 28;
	}

	/*************************************************************************/
	// Input/Output
	/*************************************************************************/

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves exactly the 24 bytes that six putCARD32asInt or putINT32 calls produce.
		XByteBuffer buffer = output.need(24);

		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}

	/*************************************************************************/
}
