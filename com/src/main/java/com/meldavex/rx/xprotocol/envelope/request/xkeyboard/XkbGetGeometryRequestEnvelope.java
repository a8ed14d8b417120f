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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetGeometryRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the XKB GetGeometry request. Its body is a fixed 8 bytes: a CARD16 device specifier,
 * 2 bytes of padding and the ATOM name of the geometry. Raw and compressed paths must each stay
 * symmetric.
 */
public final class XkbGetGeometryRequestEnvelope extends XRequestEnvelope<RawXkbGetGeometryRequest> {
	

	// <editor-fold defaultstate="collapsed" desc="Factories">
	//
	// These factory methods will be called through the IRequestFactory interface in order to 
	// create and read/write XkbGetGeometryRequestEnvelope envelopes.
	//
	
	/**
	 * Returns a XkbGetGeometryRequestEnvelope object whose request was inited from the given parameters.
	 * 
	 * @param clientIndex is the client index.
	 * @param sequenceNumber is the request's sequence number.
	 * @param deviceSpec is a device specifier.
	 * @param name is the name of the geometry, or None for the keyboard's own.
	 * @return a XkbGetGeometryRequestEnvelope object whose request was inited from the given parameters.
	 */
	public static XkbGetGeometryRequestEnvelope create(int clientIndex, long sequenceNumber, RawDEVICE_SPEC deviceSpec, RawATOM name) {
		RawXkbGetGeometryRequest request = new RawXkbGetGeometryRequest(clientIndex, sequenceNumber, deviceSpec, name);
		return new XkbGetGeometryRequestEnvelope(request);
	}
	
	/**
	 * Reads the body of a XkbGetGeometryRequestEnvelope message.
	 * 
	 * @param clientIndex is the client index.
	 * @param sequenceNumber is the sequence number.
	 * @param bb is the buffer containing data to be read.
	 * @return a XkbGetGeometryRequestEnvelope object.
	 */
	public static XkbGetGeometryRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer bb) throws ErrorException {

		// The 2 bytes after the specifier are skipped right after this block; the name follows,
		// so the buffer advances the full 8 bytes.
		RawDEVICE_SPEC deviceSpec; {
			int u16;
			u16 = bb.getCARD16();
			deviceSpec = new RawDEVICE_SPEC(u16);
		} bb.skipPAD8(2); // deviceSpec
		RawATOM name = new RawATOM(bb.getCARD32asInt());

		RawXkbGetGeometryRequest request = new RawXkbGetGeometryRequest(clientIndex, sequenceNumber, deviceSpec, name);
		return new XkbGetGeometryRequestEnvelope(request);
	}

	/**
     * Writes the fields of the request to a ByteBuffer.
     *
	 * @param rawData is the raw data for the XkbGetGeometry request.
     * @param bb is the buffer to write to.
     */
    public static void writeBody(RawXkbGetGeometryRequest rawData, XByteBuffer bb) {
		{
			bb.putCARD16(rawData.deviceSpec.value);
			// 2 + 2 + 4 = 8 bytes, matching output.need(8) and readBody.
			bb.putPAD8(2); // deviceSpec
		}
		bb.putCARD32asInt(rawData.name.value);
	}
	
	/**
	 * Decodes the request, passes xpc compressed data through the decoder to reveal the x11 request.
	 * 
	 * @param sequenceNumber
	 * @param requestCache
	 * @param clientCache
	 * @param decodeBuffer
	 * @return XkbGetGeometryRequestEnvelope
	 */
	public static XkbGetGeometryRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {

		RawDEVICE_SPEC deviceSpec;
		{
			int u16;
			// The compressed stream carries the specifier and the name but no padding. This must
			// stay in step with encode.
			u16 = decodeBuffer.decodeCARD16();
			deviceSpec = new RawDEVICE_SPEC(u16);
		}
		RawATOM name = new RawATOM(decodeBuffer.decodeCARD32asInt());
		// The client index comes from the forwarder's client state, because the compressed stream
		// does not carry it.
		RawXkbGetGeometryRequest request = new RawXkbGetGeometryRequest(clientCache.index, sequenceNumber, deviceSpec, name);
		return new XkbGetGeometryRequestEnvelope(request);
	}

	/**
	 * Encodes the request, compresses xpc data and writes the data to an encoder.
	 * 
	 * @param rawData
	 * @param clientCache
	 * @param requestCache
	 * @param encodeBuffer
	 */
	public static void encode(RawXkbGetGeometryRequest rawData, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		// Padding is not encoded. decode rebuilds the request from these two values.
		encodeBuffer.encodeCARD16(rawData.deviceSpec.value); // deviceSpec
		encodeBuffer.encodeCARD32asInt(rawData.name.value); // name
	}
	
    
    	public static final IRequestFactory<RawXkbGetGeometryRequest> factory = new IRequestFactory<RawXkbGetGeometryRequest>() {
	    
			@Override
			public OpCode getMajorOpCode() {
				return OpCode.X_KEYBOARD;
			}

			@Override
			public Enum getMinorOpCode() {
				return XKeyboardOpCode.XkbGetGeometry;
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
			public XkbGetGeometryRequestEnvelope create(RawXkbGetGeometryRequest rawData) {
				return new XkbGetGeometryRequestEnvelope(rawData);
			}
			
			@Override
			public XkbGetGeometryRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorOpField, int bytesLeft, XByteBuffer bb) throws ErrorException {
				return XkbGetGeometryRequestEnvelope.readBody(clientIndex, sequenceNumber, bb);
			}

			@Override
			public XkbGetGeometryRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
				return XkbGetGeometryRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
			}
			

			@Override
			public RawXkbGetGeometryRequest translate(RawXkbGetGeometryRequest rawData, ITranslator translator) {
				// The client index and sequence number are replaced with the translator's, and the
				// name goes through translateAtom. The device specifier is carried over from rawData.
				RawXkbGetGeometryRequest t = new RawXkbGetGeometryRequest(translator.getClientIndex(), translator.getSequenceNumber(), rawData.deviceSpec, new RawATOM(translator.translateAtom(rawData.name.value)));
				return t;
			}
			

		};
	
	// </editor-fold>
    

	// <editor-fold defaultstate="collapsed" desc="Constructors">

    // Everything is handled by the parent class, so nothing to do here
    public XkbGetGeometryRequestEnvelope(RawXkbGetGeometryRequest request) {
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
        writeBody((RawXkbGetGeometryRequest) request, bb);
    }

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        encode(request, clientCache, requestCache, encodeBuffer);
	}

	// </editor-fold>    
}
