/*
 * Carries a GLX single-reply request made of a tag plus the target, address and pname of a
 * track-matrix query, and converts it between three forms: the raw X byte stream (readBody and
 * writeBody), the forwarder's compressed stream (decode and encode) and a replayed copy
 * (translate). The static factory hands parsed or decoded values to the static methods, which
 * build a RawGLsop_GetTrackMatrixNV and wrap it in this envelope. The instance methods pass the
 * wrapped request back to the static writers. Each reader and its writer must agree on the field
 * order tag, target, address, pname.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetTrackMatrixNV;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTrackMatrixNV;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetTrackMatrixNVEnvelope extends XRequestEnvelope<RawGLsop_GetTrackMatrixNV>
{
	/**
	 * Factory that reports the GLX major opcode and this request's minor opcode, marks the request
	 * as sequenced and synchronous, and delegates parsing and decoding to the static methods of
	 * the envelope.
	 */
	public static final IRequestFactory<RawGLsop_GetTrackMatrixNV> factory = new IRequestFactory<RawGLsop_GetTrackMatrixNV>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetTrackMatrixNV;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return true;
		}

		public GLsop_GetTrackMatrixNVEnvelope create(RawGLsop_GetTrackMatrixNV request)
		{
			return new GLsop_GetTrackMatrixNVEnvelope(request);
		}

		// detail and length are not used: the body is read as a fixed four CARD32 fields, so
		// nothing depends on the declared length.
		public GLsop_GetTrackMatrixNVEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException
		{
			return GLsop_GetTrackMatrixNVEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		public GLsop_GetTrackMatrixNVEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetTrackMatrixNVEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Builds a new request under the translator's client index and sequence number, keeping
		// the tag and the same data object as the original.
		@Override
		public RawGLsop_GetTrackMatrixNV translate(RawGLsop_GetTrackMatrixNV request, ITranslator translator)
		{
			return new RawGLsop_GetTrackMatrixNV(translator.getClientIndex(), translator.getSequenceNumber(),
					request.tag, request.data);
		}

	};

	public static GLsop_GetTrackMatrixNVEnvelope create(int clientIndex, long sequenceNumber, int tag,
			RawGL_GetTrackMatrixNV data)
	{
		final RawGLsop_GetTrackMatrixNV request = new RawGLsop_GetTrackMatrixNV(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetTrackMatrixNVEnvelope(request);
	}

	public static GLsop_GetTrackMatrixNVEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
			throws ErrorException
	{
		// Fields are read in the order writeBody writes them; changing only one of the two orders
		// would misassign target, address and pname.
		final int tag = buffer.getCARD32asInt();
		final int target = buffer.getCARD32asInt();
		final int address = buffer.getCARD32asInt();
		final int pname = buffer.getCARD32asInt();
		final RawGL_GetTrackMatrixNV data = new RawGL_GetTrackMatrixNV(target, address, pname);

		final RawGLsop_GetTrackMatrixNV request = new RawGLsop_GetTrackMatrixNV(clientIndex, sequenceNumber, tag,
				data);
		return new GLsop_GetTrackMatrixNVEnvelope(request);
	}

	public static void writeBody(RawGLsop_GetTrackMatrixNV request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.target);
		buffer.putCARD32asInt(request.data.address);
		buffer.putCARD32asInt(request.data.pname);
	}

	/**
	 * No length is decoded because encode writes none for this fixed-size body, and the client
	 * index comes from clientCache.index rather than from the stream.
	 */
	public static GLsop_GetTrackMatrixNVEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		final int tag = buffer.decodeCARD32asInt();
		final int target = buffer.decodeCARD32asInt();
		final int address = buffer.decodeCARD32asInt();
		final int pname = buffer.decodeCARD32asInt();

		final RawGL_GetTrackMatrixNV data = new RawGL_GetTrackMatrixNV(target, address, pname);

		final RawGLsop_GetTrackMatrixNV request = new RawGLsop_GetTrackMatrixNV(clientCache.index, sequenceNumber,
				tag, data);

		return new GLsop_GetTrackMatrixNVEnvelope(request);
	}

	public static void encode(RawGLsop_GetTrackMatrixNV request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.target);
		buffer.encodeCARD32asInt(request.data.address);
		buffer.encodeCARD32asInt(request.data.pname);
	}

	public GLsop_GetTrackMatrixNVEnvelope(RawGLsop_GetTrackMatrixNV request)
	{
		super(request);
	}

	public boolean isSynchronous()
	{
		return true;
	}

	/**
	 * Total request size is the 4-byte header plus four 4-byte fields: 4 + 16 = 20.
	 */
	public int getSize()
	{
		return 20;
	}

	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves getSize() - 4 = 16 bytes, exactly the four fields written by the static
		// writeBody, leaving out the header counted in getSize.
		final XByteBuffer buffer = output.need( getSize() - 4 );

		writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode( request, clientCache, requestCache, buffer );
	}
}
