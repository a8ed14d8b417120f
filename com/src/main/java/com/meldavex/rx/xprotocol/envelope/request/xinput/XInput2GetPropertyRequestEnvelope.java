/*
 * Carries an XInput2 GetProperty request between its wire form, the compressed forwarder stream
 * and playback. The request names a device, a delete flag, property and type atoms, and an offset
 * and length into the property data. readBody and writeBody handle the fixed 20-byte body. decode
 * and encode handle the compressed form, routing the two atoms through per-client int caches taken
 * from clientCache.requestCache by fixed key strings. The factory packages the static methods with
 * the opcodes, and its translate remaps both atoms for playback.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GetPropertyRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2GetPropertyRequestEnvelope extends XRequestEnvelope<RawXInput2GetPropertyRequest> {

    /**
     * Stateless shared instance. Its readBody ignores brEvent and brEventLen because the body
     * layout is fixed.
     */
    public static final IRequestFactory<RawXInput2GetPropertyRequest> factory =
            new IRequestFactory<RawXInput2GetPropertyRequest>() {
                @Override public OpCode getMajorOpCode() { return OpCode.XINPUT; }

                @Override public Enum getMinorOpCode() { return XInputOpCode.XInput2GetProperty; }

                @Override public boolean hasSequenceNumber() { return true; }

                @Override public boolean isSynchronous() { return true; }

                @Override
                public XInput2GetPropertyRequestEnvelope create(RawXInput2GetPropertyRequest request) {
                    return new XInput2GetPropertyRequestEnvelope(request);
                }

                @Override
                public XInput2GetPropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte brEvent,
                                                                  int brEventLen, XByteBuffer buffer)
                        throws ErrorException {
                    return XInput2GetPropertyRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
                }

                @Override
                public XInput2GetPropertyRequestEnvelope decode(long sequenceNumber,
                                                                SequenceNumberQueueEntry requestCache,
                                                                ForwarderClientState clientCache,
                                                                XDecodeBuffer buffer) {
                    return XInput2GetPropertyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
                }


                @Override
                public RawXInput2GetPropertyRequest translate(RawXInput2GetPropertyRequest request,
                                                              ITranslator translator) {
                    // Atoms are values assigned by the X server, so propertyID and typeID are
                    // passed through translateAtom. The device ID, delete flag, offset and length
                    // are copied as they are, and the client index and sequence number come from
                    // the translator.
                    RawATOM propertyID = new RawATOM(translator.translateAtom(request.propertyID.value));
                    RawATOM typeID = new RawATOM(translator.translateAtom(request.typeID.value));
                    return new RawXInput2GetPropertyRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                                                            request.deviceId, request.deleteFlag, propertyID, typeID,
                                                            request.offset, request.propLen);
                }
            };

    public static XInput2GetPropertyRequestEnvelope create(int cliendIndex, long sequenceNumber, short deviceId,
                                                           byte deleteFlag, RawATOM propertyID, RawATOM typeID,
                                                           int offset, int propLen) {
        final RawXInput2GetPropertyRequest request =
                new RawXInput2GetPropertyRequest(cliendIndex, sequenceNumber, deviceId, deleteFlag, propertyID, typeID,
                                                 offset, propLen);
        return new XInput2GetPropertyRequestEnvelope(request);
    }

    /**
     * Reads the 20-byte body in this order: deviceId as CARD16 (2 bytes), deleteFlag as CARD8 (1),
     * one pad byte (1), property atom (4), type atom (4), offset (4) and length (4).
     */
    public static XInput2GetPropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
            throws ErrorException {
        final short deviceId = buffer.getCARD16asShort();
        final byte deleteFlag = buffer.getCARD8asByte();

        // The pad byte keeps the CARD32 fields aligned to 4 bytes. After 2 + 1 + 1 bytes, the
        // property atom starts at body offset 4.
        buffer.skipPAD8(1);

        final int propertyIdValue = buffer.getCARD32asInt();
        final RawATOM propertyID = new RawATOM(propertyIdValue);

        final int typeIdValue = buffer.getCARD32asInt();
        final RawATOM typeID = new RawATOM(typeIdValue);

        final int offset = buffer.getCARD32asInt();
        final int propLen = buffer.getCARD32asInt();
        final RawXInput2GetPropertyRequest request = new RawXInput2GetPropertyRequest(clientIndex, sequenceNumber,
                                                                                      deviceId, deleteFlag, propertyID,
                                                                                      typeID, offset, propLen);
        return new XInput2GetPropertyRequestEnvelope(request);
    }

    /**
     * Mirror of readBody. The field order and the single pad byte must match it exactly, or the 20
     * bytes reserved by the instance writeBody would be filled wrongly.
     */
    public static void writeBody(RawXInput2GetPropertyRequest request, XByteBuffer buffer) {
        buffer.putCARD16asShort(request.deviceId);
        buffer.putCARD8asByte(request.deleteFlag);
        buffer.putPAD8(1);
        buffer.putCARD32asInt(request.propertyID.value);
        buffer.putCARD32asInt(request.typeID.value);
        buffer.putCARD32asInt(request.offset);
        buffer.putCARD32asInt(request.propLen);
    }

    /**
     * Reads fields in exactly the order encode writes them, and the compressed stream carries no
     * pad byte. The client index is taken from clientCache, and requestCache is not consulted.
     */
    public static XInput2GetPropertyRequestEnvelope decode(long sequenceNumber,
                                                           SequenceNumberQueueEntry requestCache,
                                                           ForwarderClientState clientCache, XDecodeBuffer buffer) {
        final short deviceId = buffer.decodeCARD16asShort();
        // The delete flag is read as an XBoolean enum value, matching the encodeENUMasByte call in
        // encode.
        final byte deleteFlag = buffer.decodeENUMasByte(XBoolean.class);
        // Each atom has its own cache, looked up by a fixed key string with the same arguments
        // that encode uses. A different key or different arguments on either side would make the
        // two ends read different cache state.
        final int propertyIdValue = buffer.decodeCARD32asInt(clientCache.requestCache.
                getIntCache("RawXInput2GetPropertyRequest.propertyID.value", 0, 7), 32, 7);
        final RawATOM propertyID = new RawATOM(propertyIdValue);
        final int typeIdValue = buffer.decodeCARD32asInt(clientCache.requestCache.
                getIntCache("RawXInput2GetPropertyRequest.typeID.value", 0, 7), 32, 7);
        final RawATOM typeID = new RawATOM(typeIdValue);
        // offset and propLen are decoded without any cache, unlike the two atoms.
        final int offset = buffer.decodeCARD32asInt();
        final int propLen = buffer.decodeCARD32asInt();
        final RawXInput2GetPropertyRequest request =
                new RawXInput2GetPropertyRequest(clientCache.index, sequenceNumber, deviceId, deleteFlag, propertyID,
                                                 typeID, offset, propLen);
        return new XInput2GetPropertyRequestEnvelope(request);
    }

    /**
     * Writes the compressed fields in the order decode reads them: device ID, delete flag,
     * property atom, type atom, offset and length. The pad byte is dropped.
     */
    public static void encode(RawXInput2GetPropertyRequest request,
                              ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer) {
        buffer.encodeCARD16asShort(request.deviceId);
        buffer.encodeENUMasByte(request.deleteFlag, XBoolean.class);
        buffer.encodeCARD32asInt(request.propertyID.value,
                                 clientCache.requestCache.getIntCache("RawXInput2GetPropertyRequest.propertyID.value",
                                                                      0, 7), 32, 7);
        buffer.encodeCARD32asInt(request.typeID.value,
                                 clientCache.requestCache.getIntCache("RawXInput2GetPropertyRequest.typeID.value", 0,
                                                                      7), 32, 7);
        buffer.encodeCARD32asInt(request.offset);
        buffer.encodeCARD32asInt(request.propLen);
    }

    /**
     * 2 + 1 + 1 + 4 + 4 + 4 + 4 = 20 bytes, which is the amount readBody consumes and writeBody
     * emits.
     */
    static final int BODY_SIZE = 20;

    public XInput2GetPropertyRequestEnvelope(RawXInput2GetPropertyRequest request) { super(request); }

    /**
     * Agrees with the factory's isSynchronous, so the answer is the same whether it is asked of
     * the factory or of an envelope.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * The 4-byte request header plus the 20-byte body: 4 + 20 = 24.
     */
    @Override
    public int getSize() {
        return 24;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly BODY_SIZE bytes, which the static writeBody fills with its seven
        // fields.
        final XByteBuffer buffer = out.need(BODY_SIZE);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState cache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, cache, requestCache, buffer);
    }
}
