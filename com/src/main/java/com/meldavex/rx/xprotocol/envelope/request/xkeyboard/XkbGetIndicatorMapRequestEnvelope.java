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
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetIndicatorMapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the XKB GetIndicatorMap request. Its body is a fixed 8 bytes: deviceSpec(2),
 * pad(2), which(4). The raw and compressed paths must each handle these fields in the same order.
 */
public final class XkbGetIndicatorMapRequestEnvelope extends XRequestEnvelope<RawXkbGetIndicatorMapRequest> {
	

	// <editor-fold defaultstate="collapsed" desc="Factories">
	//
	// These factory methods will be called through the IRequestFactory interface in order to 
	// create and read/write XkbGetIndicatorMapRequestEnvelope envelopes.
	//
	
	/**
	 * Returns a XkbGetIndicatorMapRequestEnvelope object whose request was inited from the given parameters.
	 * 
	 * @param clientIndex is the client index.
	 * @param sequenceNumber is the request's sequence number.
	 * @param deviceSpec is a device specifier.
	 * @param which is a mask describing which items to return.
	 * @return a XkbGetIndicatorMapRequestEnvelope object whose request was inited from the given parameters.
	 */
	public static XkbGetIndicatorMapRequestEnvelope create(int clientIndex, long sequenceNumber, RawDEVICE_SPEC deviceSpec, int which) {
		RawXkbGetIndicatorMapRequest request = new RawXkbGetIndicatorMapRequest(clientIndex, sequenceNumber, deviceSpec, which);
		return new XkbGetIndicatorMapRequestEnvelope(request);
	}
	
	/**
	 * Reads the body of a XkbGetIndicatorMapRequestEnvelope message.
	 * 
	 * @param clientIndex is the client index.
	 * @param sequenceNumber is the sequence number.
	 * @param bb is the buffer containing data to be read.
	 * @return a XkbGetIndicatorMapRequestEnvelope object.
	 */
	public static XkbGetIndicatorMapRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer bb) throws ErrorException {

		// The 2 pad bytes skipped after this block put which at body offset 4, a 4-byte boundary.
		RawDEVICE_SPEC deviceSpec; {
			int u16;
			u16 = bb.getCARD16();
			deviceSpec = new RawDEVICE_SPEC(u16);
		} bb.skipPAD8(2); // deviceSpec
		int which; {
			// A CARD32 held in a Java int. A mask with its top bit set reads as a negative number,
			// so test bits rather than comparing magnitudes.
			which = bb.getCARD32asInt();
		}

		RawXkbGetIndicatorMapRequest request = new RawXkbGetIndicatorMapRequest(clientIndex, sequenceNumber, deviceSpec, which);
		return new XkbGetIndicatorMapRequestEnvelope(request);
	}

	/**
     * Writes the fields of the request to a ByteBuffer.
     *
	 * @param rawData is the raw data for the XkbGetIndicatorMap request.
     * @param bb is the buffer to write to.
     */
    public static void writeBody(RawXkbGetIndicatorMapRequest rawData, XByteBuffer bb) {
		{
			bb.putCARD16(rawData.deviceSpec.value);
			// Without these 2 bytes, which would start at offset 2 and the body would be 6 bytes
			// instead of the 8 reserved by output.need(8).
			bb.putPAD8(2); // deviceSpec
		} {
			bb.putCARD32asInt(rawData.which);
		}
	}
	
	/**
	 * Decodes the request, passes xpc compressed data through the decoder to reveal the x11 request.
	 * 
	 * @param sequenceNumber
	 * @param requestCache
	 * @param clientCache
	 * @param decodeBuffer
	 * @return XkbGetIndicatorMapRequestEnvelope
	 */
	public static XkbGetIndicatorMapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {

		RawDEVICE_SPEC deviceSpec;
		{
			int u16;
			u16 = decodeBuffer.decodeCARD16();
			deviceSpec = new RawDEVICE_SPEC(u16);
		}
		int which;
		{
			// The compressed stream holds the specifier and then which, with no padding between
			// them. This must match the order in encode.
			which = decodeBuffer.decodeCARD32asInt();
		}
		RawXkbGetIndicatorMapRequest request = new RawXkbGetIndicatorMapRequest(clientCache.index, sequenceNumber, deviceSpec, which);
			return new XkbGetIndicatorMapRequestEnvelope(request);
	}

	/**
	 * Encodes the request, compresses xpc data and writes the data to an encoder.
	 * 
	 * @param rawData
	 * @param clientCache
	 * @param requestCache
	 * @param encodeBuffer
	 */
	public static void encode(RawXkbGetIndicatorMapRequest rawData, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		encodeBuffer.encodeCARD16(rawData.deviceSpec.value); // deviceSpec
		// Encoded as a full CARD32, so all 32 mask bits survive the round trip through
		// decodeCARD32asInt.
		encodeBuffer.encodeCARD32asInt(rawData.which); // which
	}
	
    
    	public static final IRequestFactory<RawXkbGetIndicatorMapRequest> factory = new IRequestFactory<RawXkbGetIndicatorMapRequest>() {
	    
			@Override
			public OpCode getMajorOpCode() {
				return OpCode.X_KEYBOARD;
			}

			@Override
			public Enum getMinorOpCode() {
				return XKeyboardOpCode.XkbGetIndicatorMap;
			}

			@Override
			public boolean hasSequenceNumber() {
				return true;
			}

			@Override
			public boolean isSynchronous() {
				// Must agree with the envelope's own isSynchronous override.
				return true;
			}
			
			@Override
			public XkbGetIndicatorMapRequestEnvelope create(RawXkbGetIndicatorMapRequest rawData) {
				return new XkbGetIndicatorMapRequestEnvelope(rawData);
			}
			
			@Override
			public XkbGetIndicatorMapRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorOpField, int bytesLeft, XByteBuffer bb) throws ErrorException {
				return XkbGetIndicatorMapRequestEnvelope.readBody(clientIndex, sequenceNumber, bb);
			}

			@Override
			public XkbGetIndicatorMapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
				return XkbGetIndicatorMapRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
			}
			

			@Override
			public RawXkbGetIndicatorMapRequest translate(RawXkbGetIndicatorMapRequest rawData, ITranslator translator) {
				// Only the client index and sequence number come from the translator. deviceSpec
				// and which are carried over from rawData.
				RawXkbGetIndicatorMapRequest t = new RawXkbGetIndicatorMapRequest(translator.getClientIndex(), translator.getSequenceNumber(), rawData.deviceSpec, rawData.which);
				return t;
			}
			

		};
	
	// </editor-fold>
    

	// <editor-fold defaultstate="collapsed" desc="Constructors">

    // Everything is handled by the parent class, so nothing to do here
    public XkbGetIndicatorMapRequestEnvelope(RawXkbGetIndicatorMapRequest request) {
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
        // 4-byte request header + 8 body bytes = 12.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the 8 body bytes written by the static writeBody.
        XByteBuffer bb = output.need(8);
        writeBody((RawXkbGetIndicatorMapRequest) request, bb);
    }

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        encode(request, clientCache, requestCache, encodeBuffer);
	}

	// </editor-fold>    
}
