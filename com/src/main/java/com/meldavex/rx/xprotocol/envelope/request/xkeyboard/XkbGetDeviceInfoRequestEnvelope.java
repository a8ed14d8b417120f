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
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetDeviceInfoRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the XKB GetDeviceInfo request. Its body is a fixed 12 bytes: deviceSpec(2),
 * wanted(2), allButtons(1), firstButton(1), nButtons(1), pad(1), ledClass(2), ledID(2). The raw
 * read/write pair and the compressed decode/encode pair must each follow this field order.
 */
public final class XkbGetDeviceInfoRequestEnvelope extends XRequestEnvelope<RawXkbGetDeviceInfoRequest> {
	

	// <editor-fold defaultstate="collapsed" desc="Factories">
	//
	// These factory methods will be called through the IRequestFactory interface in order to 
	// create and read/write XkbGetDeviceInfoRequestEnvelope envelopes.
	//
	
	/**
	 * Returns a XkbGetDeviceInfoRequestEnvelope object whose request was inited from the given parameters.
	 * 
	 * @param clientIndex is the client index.
	 * @param sequenceNumber is the request's sequence number.
	 * @param deviceSpec is a device specifier.
	 * @param wanted
	 * @param allButtons
	 * @param firstButton
	 * @param nButtons
	 * @param ledClass
	 * @param ledID
	 * @return a XkbGetDeviceInfoRequestEnvelope object whose request was inited from the given parameters.
	 */
	public static XkbGetDeviceInfoRequestEnvelope create(int clientIndex, long sequenceNumber, RawDEVICE_SPEC deviceSpec, int wanted, int allButtons, int firstButton, int nButtons, int ledClass, int ledID) {
		RawXkbGetDeviceInfoRequest request = new RawXkbGetDeviceInfoRequest(clientIndex, sequenceNumber, deviceSpec, wanted, allButtons, firstButton, nButtons, ledClass, ledID);
		return new XkbGetDeviceInfoRequestEnvelope(request);
	}
	
	/**
	 * Reads the body of a XkbGetDeviceInfoRequestEnvelope message.
	 * 
	 * @param clientIndex is the client index.
	 * @param sequenceNumber is the sequence number.
	 * @param bb is the buffer containing data to be read.
	 * @return a XkbGetDeviceInfoRequestEnvelope object.
	 */
	public static XkbGetDeviceInfoRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer bb) throws ErrorException {

		// Fields are read in wire order at body offsets 0, 2, 4, 5 and 6, then one pad byte at 7,
		// then ledClass at 8 and ledID at 10.
		RawDEVICE_SPEC deviceSpec; {
			int u16;
			u16 = bb.getCARD16();
			deviceSpec = new RawDEVICE_SPEC(u16);
		} int wanted; {
			wanted = bb.getCARD16();
		} int allButtons; {
			allButtons = bb.getCARD8asInt();
		} int firstButton; {
			firstButton = bb.getCARD8asInt();
		} int nButtons; {
			nButtons = bb.getCARD8asInt();
		} bb.skipPAD8(1); // nButtons
		// The single pad byte skipped just before this puts ledClass at body offset 8, on a 2-byte
		// boundary.
		int ledClass; {
			ledClass = bb.getCARD16();
		} int ledID; {
			ledID = bb.getCARD16();
		}

		RawXkbGetDeviceInfoRequest request = new RawXkbGetDeviceInfoRequest(clientIndex, sequenceNumber, deviceSpec, wanted, allButtons, firstButton, nButtons, ledClass, ledID);
		return new XkbGetDeviceInfoRequestEnvelope(request);
	}

	/**
     * Writes the fields of the request to a ByteBuffer.
     *
	 * @param rawData is the raw data for the XkbGetDeviceInfo request.
     * @param bb is the buffer to write to.
     */
    public static void writeBody(RawXkbGetDeviceInfoRequest rawData, XByteBuffer bb) {
		{
			bb.putCARD16(rawData.deviceSpec.value);
		} {
			bb.putCARD16(rawData.wanted);
		} {
			bb.putCARD8asInt(rawData.allButtons);
		} {
			bb.putCARD8asInt(rawData.firstButton);
		} {
			bb.putCARD8asInt(rawData.nButtons);
			// This pad byte matches the skip in readBody. Without it ledClass and ledID would
			// shift down by one, and the body would be 11 bytes instead of the 12 reserved by
			// output.need(12).
			bb.putPAD8(1); // nButtons
		} {
			bb.putCARD16(rawData.ledClass);
		} {
			bb.putCARD16(rawData.ledID);
		}
	}
	
	/**
	 * Decodes the request, passes xpc compressed data through the decoder to reveal the x11 request.
	 * 
	 * @param sequenceNumber
	 * @param requestCache
	 * @param clientCache
	 * @param decodeBuffer
	 * @return XkbGetDeviceInfoRequestEnvelope
	 */
	public static XkbGetDeviceInfoRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {

		RawDEVICE_SPEC deviceSpec;
		{
			int u16;
			u16 = decodeBuffer.decodeCARD16();
			deviceSpec = new RawDEVICE_SPEC(u16);
		}
		int wanted;
		{
			wanted = decodeBuffer.decodeCARD16();
		}
		int allButtons;
		{
			// allButtons is a CARD8 on the raw wire, but in the compressed stream it is coded as
			// an XBoolean enumeration. encode must use the same class at the same position.
			allButtons = decodeBuffer.decodeENUMasInt(XBoolean.class);
		}
		int firstButton;
		{
			firstButton = decodeBuffer.decodeCARD8asInt();
		}
		int nButtons;
		{
			nButtons = decodeBuffer.decodeCARD8asInt();
		}
		int ledClass;
		{
			ledClass = decodeBuffer.decodeCARD16();
		}
		int ledID;
		{
			ledID = decodeBuffer.decodeCARD16();
		}
		// The client index comes from the forwarder's client state, because the compressed stream
		// does not carry it.
		RawXkbGetDeviceInfoRequest request = new RawXkbGetDeviceInfoRequest(clientCache.index, sequenceNumber, deviceSpec, wanted, allButtons, firstButton, nButtons, ledClass, ledID);
			return new XkbGetDeviceInfoRequestEnvelope(request);
	}

	/**
	 * Encodes the request, compresses xpc data and writes the data to an encoder.
	 * 
	 * @param rawData
	 * @param clientCache
	 * @param requestCache
	 * @param encodeBuffer
	 */
	public static void encode(RawXkbGetDeviceInfoRequest rawData, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		// The pad byte is not encoded. The order of these calls must match decode field for field,
		// or every later field is read from the wrong place.
		encodeBuffer.encodeCARD16(rawData.deviceSpec.value); // deviceSpec
		encodeBuffer.encodeCARD16(rawData.wanted); // wanted
		// This must mirror decodeENUMasInt with XBoolean.class in decode.
		encodeBuffer.encodeENUMasInt(rawData.allButtons, XBoolean.class); // allButtons
		encodeBuffer.encodeCARD8asInt(rawData.firstButton); // firstButton
		encodeBuffer.encodeCARD8asInt(rawData.nButtons); // nButtons
		encodeBuffer.encodeCARD16(rawData.ledClass); // ledClass
		encodeBuffer.encodeCARD16(rawData.ledID); // ledID
	}
	
    
    	public static final IRequestFactory<RawXkbGetDeviceInfoRequest> factory = new IRequestFactory<RawXkbGetDeviceInfoRequest>() {
	    
			@Override
			public OpCode getMajorOpCode() {
				return OpCode.X_KEYBOARD;
			}

			@Override
			public Enum getMinorOpCode() {
				return XKeyboardOpCode.XkbGetDeviceInfo;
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
			public XkbGetDeviceInfoRequestEnvelope create(RawXkbGetDeviceInfoRequest rawData) {
				return new XkbGetDeviceInfoRequestEnvelope(rawData);
			}
			
			@Override
			public XkbGetDeviceInfoRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorOpField, int bytesLeft, XByteBuffer bb) throws ErrorException {
				return XkbGetDeviceInfoRequestEnvelope.readBody(clientIndex, sequenceNumber, bb);
			}

			@Override
			public XkbGetDeviceInfoRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
				return XkbGetDeviceInfoRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
			}
			

			@Override
			public RawXkbGetDeviceInfoRequest translate(RawXkbGetDeviceInfoRequest rawData, ITranslator translator) {
				// Only the client index and sequence number come from the translator. All request
				// fields are carried over from rawData unchanged.
				RawXkbGetDeviceInfoRequest t = new RawXkbGetDeviceInfoRequest(translator.getClientIndex(), translator.getSequenceNumber(), rawData.deviceSpec, rawData.wanted, rawData.allButtons, rawData.firstButton, rawData.nButtons, rawData.ledClass, rawData.ledID);
				return t;
			}
			

		};
	
	// </editor-fold>
    

	// <editor-fold defaultstate="collapsed" desc="Constructors">

    // Everything is handled by the parent class, so nothing to do here
    public XkbGetDeviceInfoRequestEnvelope(RawXkbGetDeviceInfoRequest request) {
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
        // 4-byte request header + 12 body bytes = 16.
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the 12 body bytes written by the static writeBody.
        XByteBuffer bb = output.need(12);
        writeBody((RawXkbGetDeviceInfoRequest) request, bb);
    }

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        encode(request, clientCache, requestCache, encodeBuffer);
	}

	// </editor-fold>    
}
