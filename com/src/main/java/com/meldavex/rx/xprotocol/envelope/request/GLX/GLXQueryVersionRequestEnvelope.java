/*
 * Wraps a GLX QueryVersion request, which carries a client's major and minor version numbers, and
 * moves it between three forms: raw wire bytes through readBody and writeBody on an XByteBuffer,
 * the compressed forwarder stream through decode and encode, and a replayed copy rebuilt by
 * translate. The static factory registers the request under the GLX major opcode and the
 * QueryVersion minor opcode, and marks it as carrying a sequence number and as synchronous. Each
 * factory entry point passes straight through to the matching static method. Every path handles
 * the same two CARD32 fields, major then minor, and carries no count or tag, so the order must
 * stay identical on all of them.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXQueryVersionRequestEnvelope extends XRequestEnvelope<RawGLXQueryVersionRequest>{
	//==============================================================================
	// inner classes
	//==============================================================================
	public static final IRequestFactory<RawGLXQueryVersionRequest> factory = new IRequestFactory<RawGLXQueryVersionRequest>() {
		
		//----------------------------------------------------------------------
		@Override
		public OpCode getMajorOpCode() { return OpCode.GLX; }
		
		//----------------------------------------------------------------------
		@Override
		public Enum getMinorOpCode() { return GLXOpCode.GLX_QueryVersion; }

		//----------------------------------------------------------------------
		@Override
		public boolean hasSequenceNumber() { return true; }

		//----------------------------------------------------------------------
		@Override
		public boolean isSynchronous() { return true; }
		
		//----------------------------------------------------------------------
		@Override
		public GLXQueryVersionRequestEnvelope create(RawGLXQueryVersionRequest request) { return new GLXQueryVersionRequestEnvelope(request); }

		//----------------------------------------------------------------------
		@Override
		public GLXQueryVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			// The detail and length arguments are ignored because the body is always two CARD32
			// values, so no length check is made on this path.
			return GLXQueryVersionRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		//----------------------------------------------------------------------
		@Override
		public GLXQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			// The static decode never uses requestCache; from the forwarder state it takes only
			// the client index.
			return GLXQueryVersionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		//----------------------------------------------------------------------
		@Override
		public RawGLXQueryVersionRequest translate(RawGLXQueryVersionRequest request, ITranslator translator) {
			// The version numbers are kept, but the client index and sequence number come from the
			// translator, so a replayed request is renumbered for the session it is played into.
			return new RawGLXQueryVersionRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.major, request.minor);
		}
		
	};
	
	//==============================================================================
	// static functions
	//==============================================================================
	public static GLXQueryVersionRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int major, final int minor) {
		// Builds the raw request directly from values without reading any buffer, for callers that
		// construct the request in code.
		RawGLXQueryVersionRequest request = new RawGLXQueryVersionRequest(clientIndex, sequenceNumber, major, minor);
		return new GLXQueryVersionRequestEnvelope(request);
	}
	
    //-----------------------------------------------------------------------
	public static GLXQueryVersionRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // Reads major and then minor from the body. getSize reports 12 bytes but only 8 are read
        // here, so the buffer must already be past the 4-byte request header.
        final int major = buffer.getCARD32asInt();
        final int minor = buffer.getCARD32asInt();
        RawGLXQueryVersionRequest request = new RawGLXQueryVersionRequest(clientIndex, sequenceNumber, major, minor);
        return new GLXQueryVersionRequestEnvelope(request);
	}

    //-----------------------------------------------------------------------
	public static void writeBody(RawGLXQueryVersionRequest request, XByteBuffer buffer) {
        // Writes the two values in the same order in which readBody reads them.
        buffer.putCARD32asInt(request.major);
        buffer.putCARD32asInt(request.minor);
	}

	//-----------------------------------------------------------------------
	public static GLXQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// decode the 2 params
		final int major = buffer.decodeCARD32asInt();
		// The order must match encode, which writes major before minor.
		final int minor = buffer.decodeCARD32asInt();
		
		// The client index comes from the forwarder's client state, because the compressed form
		// carries only the two version numbers.
		RawGLXQueryVersionRequest request = new RawGLXQueryVersionRequest(clientCache.index, sequenceNumber, major, minor);
		return new GLXQueryVersionRequestEnvelope(request);
	}
	
	//-----------------------------------------------------------------------
	public static void encode(RawGLXQueryVersionRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// encode 2 params
		buffer.encodeCARD32asInt(request.major);
		// Neither cache is touched, so encoding this request leaves no state behind for later
		// requests.
		buffer.encodeCARD32asInt(request.minor);
	}

	//==============================================================================
	// construction
	//==============================================================================
	public GLXQueryVersionRequestEnvelope(RawGLXQueryVersionRequest request) {
		super(request);
	}

	//==============================================================================
	// methods
	//==============================================================================
	//-----------------------------------------------------------------------
	@Override
	public boolean isSynchronous() { return true; }

	//-----------------------------------------------------------------------
	@Override
	public int getSize() { return 12; }
		
	//-----------------------------------------------------------------------
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) { writeBody(request, output.need(8));	}

	//-----------------------------------------------------------------------
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { encode(request, clientCache, requestCache, buffer); }
	
}
