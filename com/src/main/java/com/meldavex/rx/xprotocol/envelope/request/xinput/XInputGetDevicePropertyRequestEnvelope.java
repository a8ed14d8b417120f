/*
 * Converts an XInputGetDeviceProperty request between four forms: the plain X wire body
 * (readBody/writeBody) and the compressed stream (decode/encode), each of which builds or reads a
 * RawXInputGetDevicePropertyRequest. The static methods do the work, and the instance methods hand
 * them the request held by the envelope. The two atom fields go through named int caches in the
 * client's requestCache when compressed, so encode and decode must make the same calls in the same
 * order. The factory binds these routines to the XINPUT major and XInputGetDeviceProperty minor op
 * code, and its translate rebuilds a request with atoms, client index and sequence number remapped
 * by an ITranslator.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDevicePropertyRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDevicePropertyRequestEnvelope extends XRequestEnvelope<RawXInputGetDevicePropertyRequest> {

    /*
     * XInputGetDeviceProperty
     */

    public static XInputGetDevicePropertyRequestEnvelope create(int clientIndex, 
    		long sequenceNumber, RawATOM propertyID, RawATOM typeID, int offset, int propLen, byte deviceId, byte deleteFlag) {
        RawXInputGetDevicePropertyRequest request = new RawXInputGetDevicePropertyRequest(
        	clientIndex, sequenceNumber, propertyID, typeID, offset, propLen, deviceId, deleteFlag);
        return new XInputGetDevicePropertyRequestEnvelope(request);
    }

    /**
     * Reads the 20-byte body in fixed order: propertyID, typeID, offset and propLen as CARD32,
     * then deviceId and deleteFlag as CARD8, then padding; writeBody must keep exactly this order.
     */
    public static XInputGetDevicePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) 
    																throws ErrorException {
        int propertyIdValue = buffer.getCARD32asInt();
        RawATOM propertyID = new RawATOM(propertyIdValue);
        int typeIdValue = buffer.getCARD32asInt();
        RawATOM typeID = new RawATOM(typeIdValue);
        int offset = buffer.getCARD32asInt();
        int propLen = buffer.getCARD32asInt();
        byte deviceId = buffer.getCARD8asByte();
        byte deleteFlag = buffer.getCARD8asByte();
        // The two pad bytes bring the body to 4+4+4+4+1+1+2 = 20 bytes, the size writeBody later
        // requests from the output.
        buffer.skipPAD8(2);
        RawXInputGetDevicePropertyRequest request = new RawXInputGetDevicePropertyRequest(
        	clientIndex, sequenceNumber, propertyID, typeID, offset, propLen, deviceId, deleteFlag);
        return new XInputGetDevicePropertyRequestEnvelope(request);
    }

    /**
     * Mirror of readBody: the same fields in the same order, plus the same 2 pad bytes, so a body
     * read and written again has the same bytes.
     */
    public static void writeBody(RawXInputGetDevicePropertyRequest request, XByteBuffer buffer) {
    	buffer.putCARD32asInt(request.propertyID.value);
    	buffer.putCARD32asInt(request.typeID.value);
    	buffer.putCARD32asInt(request.offset);
    	buffer.putCARD32asInt(request.propLen);
    	buffer.putCARD8asByte(request.deviceId);
    	buffer.putCARD8asByte(request.deleteFlag);
    	buffer.putPAD8(2);
    }

    /**
     * The compressed form carries no pad bytes, and it reads fields in the same order as encode
     * writes them.
     */
    public static XInputGetDevicePropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The key string and the arguments 0, 7 and 32, 7 must equal those in encode, so both
        // sides use the same cache for each atom.
        int propertyIdValue = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache(
                    "RawXInputGetDevicePropertyRequest.propertyID.value", 0, 7), 32, 7);
        RawATOM propertyID = new RawATOM(propertyIdValue);
        int typeIdValue = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache(
                    "RawXInputGetDevicePropertyRequest.typeID.value", 0, 7), 32, 7);
        RawATOM typeID = new RawATOM(typeIdValue);
        int offset = buffer.decodeCARD32asInt();
        int propLen = buffer.decodeCARD32asInt();
        byte deviceId = buffer.decodeCARD8asByte();
        // deleteFlag is decoded as an XBoolean enum value, the same way encode writes it.
        byte deleteFlag = buffer.decodeENUMasByte(XBoolean.class);
        // The client index comes from the forwarder's client state and not from the stream; the
        // sequence number is supplied by the caller.
        RawXInputGetDevicePropertyRequest request = new RawXInputGetDevicePropertyRequest(clientCache.index, 
                sequenceNumber, propertyID, typeID, offset, propLen, deviceId, deleteFlag);
        return new XInputGetDevicePropertyRequestEnvelope(request);
    }

    /**
     * Writes the fields in decode's order; only the two atoms use caches, while offset, propLen
     * and deviceId are written without one.
     */
    public static void encode(RawXInputGetDevicePropertyRequest request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    	buffer.encodeCARD32asInt(request.propertyID.value, clientCache.requestCache.getIntCache(
        		"RawXInputGetDevicePropertyRequest.propertyID.value", 0, 7), 32, 7);
    	buffer.encodeCARD32asInt(request.typeID.value, clientCache.requestCache.getIntCache(
            	"RawXInputGetDevicePropertyRequest.typeID.value", 0, 7), 32, 7);
    	buffer.encodeCARD32asInt(request.offset);
        buffer.encodeCARD32asInt(request.propLen);
        buffer.encodeCARD8asByte(request.deviceId);
        buffer.encodeENUMasByte(request.deleteFlag, XBoolean.class);
    }

    public XInputGetDevicePropertyRequestEnvelope(RawXInputGetDevicePropertyRequest request_) {
        super(request_);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * 24 bytes: the 20-byte body plus 4 bytes outside it, the difference writeBody leaves out when
     * it sizes its buffer.
     */
    public int getSize() {
    	return 4 * 6;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // 20 is getSize() minus 4, the exact number of bytes the static writeBody puts.
        XByteBuffer buffer = output.need(20);
        writeBody(request, buffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    public static final IRequestFactory<RawXInputGetDevicePropertyRequest> factory =
        new IRequestFactory<RawXInputGetDevicePropertyRequest>() {
            public OpCode getMajorOpCode() {
                return OpCode.XINPUT;
            }
            
            public Enum getMinorOpCode() {
                return XInputOpCode.XInputGetDeviceProperty;
            }

            public boolean hasSequenceNumber() {
                return true;
            }

            public boolean isSynchronous() {
                return true;
            }

            public XInputGetDevicePropertyRequestEnvelope create(RawXInputGetDevicePropertyRequest request) {
                return new XInputGetDevicePropertyRequestEnvelope(request);
            }
            
            public XInputGetDevicePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorOpCode,
                    int bodyLength, XByteBuffer buffer) throws ErrorException {
                return XInputGetDevicePropertyRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
            }
            
            public XInputGetDevicePropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                    ForwarderClientState clientCache, XDecodeBuffer buffer) {
                return XInputGetDevicePropertyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }
            
            // Only the two atoms are mapped through the translator. offset, propLen, deviceId and
            // deleteFlag are copied unchanged, and the client index and sequence number are taken
            // from the translator.
            public RawXInputGetDevicePropertyRequest translate(RawXInputGetDevicePropertyRequest request,
                    ITranslator translator) {
            	int propertyIdValue = translator.translateAtom(request.propertyID.value);
            	RawATOM propertyID = new RawATOM(propertyIdValue);
            	int typeIdValue = translator.translateAtom(request.typeID.value);
            	RawATOM typeID = new RawATOM(typeIdValue);
                return new RawXInputGetDevicePropertyRequest(translator.getClientIndex(), translator.getSequenceNumber(), 
                		propertyID, typeID, request.offset, request.propLen, request.deviceId, request.deleteFlag);
            }
        };
}
