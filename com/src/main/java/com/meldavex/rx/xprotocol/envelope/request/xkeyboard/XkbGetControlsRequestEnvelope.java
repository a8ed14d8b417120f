package com.meldavex.rx.xprotocol.envelope.request.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetControlsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the XKB GetControls request. Its body is a fixed 4 bytes: a CARD16 device specifier
 * followed by 2 bytes of padding. readBody/writeBody handle the raw X11 bytes and decode/encode
 * handle the compressed stream. Each pair must treat the fields in the same order.
 */
public final class XkbGetControlsRequestEnvelope extends XRequestEnvelope<RawXkbGetControlsRequest> {
	

	// <editor-fold defaultstate="collapsed" desc="Factories">
	//
	// These factory methods will be called through the IRequestFactory interface in order to 
	// create and read/write XkbGetControlsRequestEnvelope envelopes.
	//
	
	/**
	 * Returns a XkbGetControlsRequestEnvelope object whose request was inited from the given parameters.
	 * 
	 * @param clientIndex is the client index.
	 * @param sequenceNumber is the request's sequence number.
	 * @param deviceSpec is a device specifier.
	 * @return a XkbGetControlsRequestEnvelope object whose request was inited from the given parameters.
	 */
	public static XkbGetControlsRequestEnvelope create(int clientIndex, long sequenceNumber, RawDEVICE_SPEC deviceSpec) {
		RawXkbGetControlsRequest request = new RawXkbGetControlsRequest(clientIndex, sequenceNumber, deviceSpec);
		return new XkbGetControlsRequestEnvelope(request);
	}
	
	/**
	 * Reads the body of a XkbGetControlsRequestEnvelope message.
	 * 
	 * @param clientIndex is the client index.
	 * @param sequenceNumber is the sequence number.
	 * @param bb is the buffer containing data to be read.
	 * @return a XkbGetControlsRequestEnvelope object.
	 */
	public static XkbGetControlsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer bb) throws ErrorException {

		// After this block, the 2 padding bytes are skipped so the buffer ends past the whole
		// 4-byte body, the same span writeBody fills.
		RawDEVICE_SPEC deviceSpec; {
			int u16;
			u16 = bb.getCARD16();
			deviceSpec = new RawDEVICE_SPEC(u16);
		} bb.skipPAD8(2); // deviceSpec

		RawXkbGetControlsRequest request = new RawXkbGetControlsRequest(clientIndex, sequenceNumber, deviceSpec);
		return new XkbGetControlsRequestEnvelope(request);
	}

	/**
     * Writes the fields of the request to a ByteBuffer.
     *
	 * @param rawData is the raw data for the XkbGetControls request.
     * @param bb is the buffer to write to.
     */
    public static void writeBody(RawXkbGetControlsRequest rawData, XByteBuffer bb) {
		{
			bb.putCARD16(rawData.deviceSpec.value);
			// Without this padding the body would be 2 bytes instead of the 4 reserved by
			// output.need(4), and readBody's skip would run into the next request.
			bb.putPAD8(2); // deviceSpec
		}
	}
	
	/**
	 * Decodes the request, passes xpc compressed data through the decoder to reveal the x11 request.
	 * 
	 * @param sequenceNumber
	 * @param requestCache
	 * @param clientCache
	 * @param decodeBuffer
	 * @return XkbGetControlsRequestEnvelope
	 */
	public static XkbGetControlsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {

		RawDEVICE_SPEC deviceSpec;
		{
			int u16;
			// The compressed stream carries only the specifier and no padding. This must stay in
			// step with encode, which writes exactly one CARD16.
			u16 = decodeBuffer.decodeCARD16();
			deviceSpec = new RawDEVICE_SPEC(u16);
		}
		// The client index comes from the forwarder's client state, because the compressed stream
		// does not carry it.
		RawXkbGetControlsRequest request = new RawXkbGetControlsRequest(clientCache.index, sequenceNumber, deviceSpec);
		return new XkbGetControlsRequestEnvelope(request);
	}

	/**
	 * Encodes the request, compresses xpc data and writes the data to an encoder.
	 * 
	 * @param rawData
	 * @param clientCache
	 * @param requestCache
	 * @param encodeBuffer
	 */
	public static void encode(RawXkbGetControlsRequest rawData, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		// Padding is not encoded. decode rebuilds the request from this single value.
		encodeBuffer.encodeCARD16(rawData.deviceSpec.value); // deviceSpec
	}
	
    
    	public static final IRequestFactory<RawXkbGetControlsRequest> factory = new IRequestFactory<RawXkbGetControlsRequest>() {
	    
			@Override
			public OpCode getMajorOpCode() {
				return OpCode.X_KEYBOARD;
			}

			@Override
			public Enum getMinorOpCode() {
				return XKeyboardOpCode.XkbGetControls;
			}

			@Override
			public boolean hasSequenceNumber() {
				// This answer and isSynchronous below must agree with the envelope's own
				// isSynchronous override.
				return true;
			}

			@Override
			public boolean isSynchronous() {
				return true;
			}
			
			@Override
			public XkbGetControlsRequestEnvelope create(RawXkbGetControlsRequest rawData) {
				return new XkbGetControlsRequestEnvelope(rawData);
			}
			
			@Override
			public XkbGetControlsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorOpField, int bytesLeft, XByteBuffer bb) throws ErrorException {
				return XkbGetControlsRequestEnvelope.readBody(clientIndex, sequenceNumber, bb);
			}

			@Override
			public XkbGetControlsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
				return XkbGetControlsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
			}
			

			@Override
			public RawXkbGetControlsRequest translate(RawXkbGetControlsRequest rawData, ITranslator translator) {
				// Only the client index and sequence number are taken from the translator. The
				// device specifier is carried over from rawData.
				RawXkbGetControlsRequest t = new RawXkbGetControlsRequest(translator.getClientIndex(), translator.getSequenceNumber(), rawData.deviceSpec);
				return t;
			}
			

		};
	
	// </editor-fold>
    

	// <editor-fold defaultstate="collapsed" desc="Constructors">

    // Everything is handled by the parent class, so nothing to do here
    public XkbGetControlsRequestEnvelope(RawXkbGetControlsRequest request) {
		super(request);
	}

	// </editor-fold>

	
    // <editor-fold defaultstate="collapsed" desc="Overrides">

	@Override
	public boolean isSynchronous() {
		return true;
	}
	
    @Override
    public int getSize() {
        // Total length including the 4-byte X11 request header (major opcode, minor opcode,
        // length): 4 header + 4 body = 8.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the 4 body bytes written below. The header is not written by this
        // method.
        XByteBuffer bb = output.need(4);
        writeBody((RawXkbGetControlsRequest) request, bb);
    }

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        encode(request, clientCache, requestCache, encodeBuffer);
	}

	// </editor-fold>    
}
