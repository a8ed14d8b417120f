/*
 * Wraps the GLX GetConvolutionFilter request and moves it between the X byte stream (readBody and
 * writeBody), the compressed forwarder stream (decode and encode) and replay (translate). The
 * static factory, selected by the GLX major opcode and this minor opcode, sends each path to a
 * static helper that builds a new raw request and wraps it. Four CARD32 fields, tag, target,
 * format and type, are followed by the one-byte swapBytes. The two formats differ only in that
 * last part: the byte stream pads it to a 20-byte body, while the compressed stream sends it as an
 * XBoolean enum byte with no padding.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetConvolutionFilter;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * @see com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetConvolutionFilter
 */
public final class GLsop_GetConvolutionFilterEnvelope extends XRequestEnvelope<RawGLsop_GetConvolutionFilter>
{

	/*************************************************************************/
	// Publics
	/*************************************************************************/

	public static final IRequestFactory<RawGLsop_GetConvolutionFilter> factory =
		new IRequestFactory<RawGLsop_GetConvolutionFilter>()
		{
			// The factory holds no fields; each method either returns a constant or delegates to a
			// static helper of the envelope.
			public OpCode getMajorOpCode()
			{
				return OpCode.GLX;
			}

			public Enum getMinorOpCode()
			{
				// The major opcode GLX and this minor opcode together select this factory.
				return GLXOpCode.X_GLsop_GetConvolutionFilter;
			}

			public boolean hasSequenceNumber()
			{
				// A sequence number is taken so that the reply this request waits for can be
				// matched to it.
				return true;
			}

			public boolean isSynchronous()
			{
				// Must agree with the envelope's own isSynchronous, which also returns true.
				return true;
			}

			public GLsop_GetConvolutionFilterEnvelope create(RawGLsop_GetConvolutionFilter request)
			{
				// Wraps the given raw request as it is; no buffer is involved.
				return new GLsop_GetConvolutionFilterEnvelope(request);
			}
			
			// Detail and length are not used. The body has a fixed 20-byte layout, including its
			// padding.
			public GLsop_GetConvolutionFilterEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
			{
				return GLsop_GetConvolutionFilterEnvelope.readBody(clientIndex, sequenceNumber, buffer);
			}
			
			public GLsop_GetConvolutionFilterEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
			{
				// requestCache is passed through, but the static decode does not read it.
				return GLsop_GetConvolutionFilterEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
			}

			public RawGLsop_GetConvolutionFilter translate(RawGLsop_GetConvolutionFilter request, ITranslator translator)
			{
				// For replay, the client index and sequence number are replaced by the
				// translator's. The other five fields are carried over from the recorded request.
				return new RawGLsop_GetConvolutionFilter(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					request.tag,
					request.target,
					request.format,
					request.type,
					request.swapBytes);
			}
		};


	/*************************************************************************/

	public static GLsop_GetConvolutionFilterEnvelope create(int clientIndex, long sequenceNumber, int tag, int target,
		int format, int type, byte swapBytes)
	{
		// Builds the request from loose values with no buffer; swapBytes is stored as the byte
		// given, in the last constructor slot, as in readBody, decode and translate.
		RawGLsop_GetConvolutionFilter request =
			new RawGLsop_GetConvolutionFilter(
				clientIndex, sequenceNumber,
				tag, target,
				format, type,
				swapBytes);

		return new GLsop_GetConvolutionFilterEnvelope(request);
	}

	/*************************************************************************/

	public static void writeBody(RawGLsop_GetConvolutionFilter request, XByteBuffer buffer)
	{
		// The four CARD32 fields take 16 bytes and keep the order that readBody, encode and decode
		// use.
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.target);
		buffer.putCARD32asInt(request.format);
		buffer.putCARD32asInt(request.type);
		// swapBytes takes a single CARD8, followed by 3 pad bytes, which keep the body a multiple
		// of 4: 16 + 1 + 3 = 20.
		buffer.putCARD8asByte(request.swapBytes);
		buffer.putPAD8(3);
	}

	public static GLsop_GetConvolutionFilterEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		// The read order mirrors writeBody: four CARD32 fields, then the single swapBytes byte.
		final int tag = buffer.getCARD32asInt();
		final int target = buffer.getCARD32asInt();
		final int format = buffer.getCARD32asInt();
		final int type = buffer.getCARD32asInt();
		final byte swapBytes = buffer.getCARD8asByte();
		// The pad bytes hold nothing but must still be skipped. Otherwise the buffer is left 3
		// bytes short of the end of the request.
		buffer.skipPAD8(3);

		RawGLsop_GetConvolutionFilter request =
			new RawGLsop_GetConvolutionFilter(
				clientIndex, sequenceNumber,
				tag, target,
				format, type,
				swapBytes);

		return new GLsop_GetConvolutionFilterEnvelope(request);
	}

	/*************************************************************************/

	public static void encode(RawGLsop_GetConvolutionFilter request, ForwarderClientState clientCache,
		SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// The four 32-bit fields go first in the same order as on the wire, so only the swapBytes
		// field differs between the two formats.
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.target);
		buffer.encodeCARD32asInt(request.format);
		buffer.encodeCARD32asInt(request.type);
		// The compressed stream carries swapBytes as an XBoolean enum byte and carries no padding
		// at all. decode mirrors this, so it must not skip pad bytes.
		buffer.encodeENUMasByte(request.swapBytes, XBoolean.class);
	}

	public static GLsop_GetConvolutionFilterEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
		ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// Read in the order encode wrote them; the client index comes from clientCache, not from
		// the stream, so a null clientCache throws after all five fields are consumed.
		final int tag = buffer.decodeCARD32asInt();
		final int target = buffer.decodeCARD32asInt();
		final int format = buffer.decodeCARD32asInt();
		final int type = buffer.decodeCARD32asInt();
		// This matches the enum encoding in encode. Decoding it as a plain CARD8 would
		// desynchronise the stream for later fields.
		final byte swapBytes = buffer.decodeENUMasByte(XBoolean.class);

		RawGLsop_GetConvolutionFilter request =
			new RawGLsop_GetConvolutionFilter(
				clientCache.index, sequenceNumber,
				tag, target,
				format, type,
				swapBytes);

		return new GLsop_GetConvolutionFilterEnvelope(request);
	}

	/*************************************************************************/
	// Constructors
	/*************************************************************************/

	public GLsop_GetConvolutionFilterEnvelope(RawGLsop_GetConvolutionFilter request)
	{
		// The request kept by XRequestEnvelope is what the instance writeBody and encode
		// serialise.
		super(request);
	}

	/*************************************************************************/

	public boolean isSynchronous()
	{
		// Matches the factory's isSynchronous answer; the two must change together.
		return true;
	}

	/*************************************************************************/

	public int getSize()
	{
		// 24 = the 4-byte request header + a 20-byte body (four CARD32, one CARD8, 3 pad bytes).
		// This must stay 4 more than the reservation in writeBody.
		return 24;
	}

	/*************************************************************************/
	// Input/Output
	/*************************************************************************/

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// This reserves the full 20 bytes, padding included, because the static writeBody also
		// puts the 3 pad bytes.
		XByteBuffer buffer = output.need(20);

		// Calling the static writeBody keeps the factory path and the instance path on one byte
		// layout, padding included.
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Passes the stored request to the static encode, which writes no pad bytes, unlike
		// writeBody.
		encode(request, clientCache, requestCache, buffer);
	}

	/*************************************************************************/
}
