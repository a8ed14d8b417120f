/*
 * Carries one XKB GetMap request between three forms: the typed RawXkbGetMapRequest, the raw X
 * byte stream, and a compressed stream in which the keycode fields are coded against per-client
 * caches. The static readBody/writeBody pair reads and writes the 24-byte body in wire order.
 * decode/encode read and write the same fields, without padding, through XDecodeBuffer and
 * XEncodeBuffer. Each pair must visit the fields in the same order and use the same cache names,
 * or the two ends fall out of step. The factory field exposes these static methods through
 * IRequestFactory, together with opcode lookup and replay translation.
 */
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawV_MOD_MASK;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetMapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Each instance holds one request, passed to the superclass; the instance writeBody and encode
 * delegate to the static methods using that stored request.
 */
public final class XkbGetMapRequestEnvelope extends XRequestEnvelope<RawXkbGetMapRequest> {

    /**
     * Builds the raw request straight from field values, passing each through unchanged with no
     * range check, and wraps it.
     */
    public static XkbGetMapRequestEnvelope create(int clientIndex,
                                                  long sequenceNumber,
                                                  RawDEVICE_SPEC deviceSpec,
                                                  RawSETofMapPart full,
                                                  RawSETofMapPart partial,
                                                  int firstType,
                                                  int nTypes,
                                                  RawKEYCODE firstKeySym,
                                                  int nKeySyms,
                                                  RawKEYCODE firstKeyAct,
                                                  int nKeyActs,
                                                  RawKEYCODE firstKeyBehavior,
                                                  int nKeyBehaviors,
                                                  RawV_MOD_MASK virtualMods,
                                                  RawKEYCODE firstKeyExplicit,
                                                  int nKeyExplicit,
                                                  RawKEYCODE firstModMapKey,
                                                  int nModMapKeys,
                                                  RawKEYCODE firstVModMapKey,
                                                  int nVModMapKeys) {
        RawXkbGetMapRequest request = new RawXkbGetMapRequest(
                clientIndex,
                sequenceNumber,
                deviceSpec,
                full,
                partial,
                firstType,
                nTypes,
                firstKeySym,
                nKeySyms,
                firstKeyAct,
                nKeyActs,
                firstKeyBehavior,
                nKeyBehaviors,
                virtualMods,
                firstKeyExplicit,
                nKeyExplicit,
                firstModMapKey,
                nModMapKeys,
                firstVModMapKey,
                nVModMapKeys);
        return new XkbGetMapRequestEnvelope(request);
    }

    /**
     * Parses the body with the buffer already past the header, since the first read is the device
     * spec. Reads are strictly sequential, so their order is the wire layout: three CARD16s, eight
     * CARD8s, one CARD16, six CARD8s and two pad bytes, 6 + 8 + 2 + 6 + 2 = 24 bytes.
     */
    public static XkbGetMapRequestEnvelope readBody(int clientIndex,
                                                    long sequenceNumber,
                                                    XByteBuffer buffer)
            throws ErrorException {

        int deviceSpecValue = buffer.getCARD16();
        RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(deviceSpecValue);

        // The map-part masks are held as Java shorts, so a mask of 0x8001 is stored as -32767;
        // writeBody uses the matching asShort put.
        short fullValue = buffer.getCARD16asShort();
        RawSETofMapPart full = new RawSETofMapPart(fullValue);

        short partialValue = buffer.getCARD16asShort();
        RawSETofMapPart partial = new RawSETofMapPart(partialValue);

        // Counts and the first type index come back as int, while keycodes stay as bytes wrapped
        // in RawKEYCODE; in a Java byte, keycode 200 is -56.
        int firstType = buffer.getCARD8asInt();

        int nTypes = buffer.getCARD8asInt();

        byte firstKeySymValue = buffer.getCARD8asByte();
        RawKEYCODE firstKeySym = new RawKEYCODE(firstKeySymValue);

        int nKeySyms = buffer.getCARD8asInt();

        byte firstKeyActValue = buffer.getCARD8asByte();
        RawKEYCODE firstKeyAct = new RawKEYCODE(firstKeyActValue);

        int nKeyActs = buffer.getCARD8asInt();

        byte firstKeyBehaviorValue = buffer.getCARD8asByte();
        RawKEYCODE firstKeyBehavior = new RawKEYCODE(firstKeyBehaviorValue);

        int nKeyBehaviors = buffer.getCARD8asInt();

        // The virtual modifier mask is the only CARD16 in the middle of the body, between the
        // behavior pair and the explicit pair; moving it would shift every later field.
        int virtualModsValue = buffer.getCARD16();
        RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);

        byte firstKeyExplicitValue = buffer.getCARD8asByte();
        RawKEYCODE firstKeyExplicit = new RawKEYCODE(firstKeyExplicitValue);

        int nKeyExplicit = buffer.getCARD8asInt();

        byte firstModMapKeyValue = buffer.getCARD8asByte();
        RawKEYCODE firstModMapKey = new RawKEYCODE(firstModMapKeyValue);

        int nModMapKeys = buffer.getCARD8asInt();

        byte firstVModMapKeyValue = buffer.getCARD8asByte();
        RawKEYCODE firstVModMapKey = new RawKEYCODE(firstVModMapKeyValue);

        int nVModMapKeys = buffer.getCARD8asInt();

        // Consumes the two trailing pad bytes so the buffer ends exactly at the end of the 24-byte
        // body; writeBody emits the same two bytes.
        buffer.skipPAD8(2);

        // The client index and sequence number come from the caller, not from the body.
        RawXkbGetMapRequest request = new RawXkbGetMapRequest(
                clientIndex,
                sequenceNumber,
                deviceSpec,
                full,
                partial,
                firstType,
                nTypes,
                firstKeySym,
                nKeySyms,
                firstKeyAct,
                nKeyActs,
                firstKeyBehavior,
                nKeyBehaviors,
                virtualMods,
                firstKeyExplicit,
                nKeyExplicit,
                firstModMapKey,
                nModMapKeys,
                firstVModMapKey,
                nVModMapKeys);

        return new XkbGetMapRequestEnvelope(request);
    }


    /**
     * Writes the fields in exactly the order readBody reads them, ending with two pad bytes, for
     * 24 bytes; no part of the request header is written here.
     */
    public static void writeBody(RawXkbGetMapRequest request, XByteBuffer buffer) {
        buffer.putCARD16(request.deviceSpec.value);
        buffer.putCARD16asShort(request.full.value);
        buffer.putCARD16asShort(request.partial.value);
        buffer.putCARD8asInt(request.firstType);
        buffer.putCARD8asInt(request.nTypes);
        buffer.putCARD8asByte(request.firstKeySym.value);
        buffer.putCARD8asInt(request.nKeySyms);
        buffer.putCARD8asByte(request.firstKeyAct.value);
        buffer.putCARD8asInt(request.nKeyActs);
        buffer.putCARD8asByte(request.firstKeyBehavior.value);
        buffer.putCARD8asInt(request.nKeyBehaviors);
        buffer.putCARD16(request.virtualMods.value);
        buffer.putCARD8asByte(request.firstKeyExplicit.value);
        buffer.putCARD8asInt(request.nKeyExplicit);
        buffer.putCARD8asByte(request.firstModMapKey.value);
        buffer.putCARD8asInt(request.nModMapKeys);
        buffer.putCARD8asByte(request.firstVModMapKey.value);
        buffer.putCARD8asInt(request.nVModMapKeys);
        buffer.putPAD8(2);
    }


    /**
     * Rebuilds the request from the compressed stream. The device spec, masks and counts are read
     * plainly. Each of the six keycode fields is read against its own byte cache, fetched by name
     * from this client's request cache, so the result depends on the cache state left by earlier
     * coding. No padding is read because encode writes none.
     */
    public static XkbGetMapRequestEnvelope decode(long sequenceNumber,
                                                  SequenceNumberQueueEntry requestCache,
                                                  final ForwarderClientState clientCache,
                                                  final XDecodeBuffer buffer) {

        int deviceSpecValue = buffer.decodeCARD16();
        RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(deviceSpecValue);

        short fullValue = buffer.decodeCARD16asShort();
        RawSETofMapPart full = new RawSETofMapPart(fullValue);

        short partialValue = buffer.decodeCARD16asShort();
        RawSETofMapPart partial = new RawSETofMapPart(partialValue);

        int firstType = buffer.decodeCARD8asInt();

        int nTypes = buffer.decodeCARD8asInt();

        // The cache name and both numeric arguments must match those in encode exactly; a mismatch
        // would make the two ends consult different caches.
        byte firstKeySymValue = buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstKeySym.value", 8), 8);
        RawKEYCODE firstKeySym = new RawKEYCODE(firstKeySymValue);

        int nKeySyms = buffer.decodeCARD8asInt();

        byte firstKeyActValue = buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstKeyAct.value", 8), 8);
        RawKEYCODE firstKeyAct = new RawKEYCODE(firstKeyActValue);

        int nKeyActs = buffer.decodeCARD8asInt();

        byte firstKeyBehaviorValue = buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstKeyBehavior.value", 8), 8);
        RawKEYCODE firstKeyBehavior = new RawKEYCODE(firstKeyBehaviorValue);

        int nKeyBehaviors = buffer.decodeCARD8asInt();

        int virtualModsValue = buffer.decodeCARD16();
        RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);

        byte firstKeyExplicitValue = buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstKeyExplicit.value", 8), 8);
        RawKEYCODE firstKeyExplicit = new RawKEYCODE(firstKeyExplicitValue);

        int nKeyExplicit = buffer.decodeCARD8asInt();

        byte firstModMapKeyValue = buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstModMapKey.value", 8), 8);
        RawKEYCODE firstModMapKey = new RawKEYCODE(firstModMapKeyValue);

        int nModMapKeys = buffer.decodeCARD8asInt();

        byte firstVModMapKeyValue = buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstVModMapKey.value", 8), 8);
        RawKEYCODE firstVModMapKey = new RawKEYCODE(firstVModMapKeyValue);

        int nVModMapKeys = buffer.decodeCARD8asInt();

        // The client index is taken from the per-client state whose caches were just used, not
        // from a parameter.
        RawXkbGetMapRequest request =
                new RawXkbGetMapRequest(clientCache.index,
                                        sequenceNumber,
                                        deviceSpec,
                                        full,
                                        partial,
                                        firstType,
                                        nTypes,
                                        firstKeySym,
                                        nKeySyms,
                                        firstKeyAct,
                                        nKeyActs,
                                        firstKeyBehavior,
                                        nKeyBehaviors,
                                        virtualMods,
                                        firstKeyExplicit,
                                        nKeyExplicit,
                                        firstModMapKey,
                                        nModMapKeys,
                                        firstVModMapKey,
                                        nVModMapKeys);
        return new XkbGetMapRequestEnvelope(request);
    }

    /**
     * Mirrors decode field for field. The six keycode fields go through the same named caches, so
     * changing the order or a name here without the same change in decode breaks the stream from
     * that field on.
     */
    public static void encode(RawXkbGetMapRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(request.deviceSpec.value);
        buffer.encodeCARD16asShort(request.full.value);
        buffer.encodeCARD16asShort(request.partial.value);
        buffer.encodeCARD8asInt(request.firstType);
        buffer.encodeCARD8asInt(request.nTypes);
        buffer.encodeCARD8asByte(request.firstKeySym.value, clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstKeySym.value", 8), 8);
        buffer.encodeCARD8asInt(request.nKeySyms);
        buffer.encodeCARD8asByte(request.firstKeyAct.value, clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstKeyAct.value", 8), 8);
        buffer.encodeCARD8asInt(request.nKeyActs);
        buffer.encodeCARD8asByte(request.firstKeyBehavior.value, clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstKeyBehavior.value", 8), 8);
        buffer.encodeCARD8asInt(request.nKeyBehaviors);
        buffer.encodeCARD16(request.virtualMods.value);
        buffer.encodeCARD8asByte(request.firstKeyExplicit.value, clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstKeyExplicit.value", 8), 8);
        buffer.encodeCARD8asInt(request.nKeyExplicit);
        buffer.encodeCARD8asByte(request.firstModMapKey.value, clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstModMapKey.value", 8), 8);
        buffer.encodeCARD8asInt(request.nModMapKeys);
        buffer.encodeCARD8asByte(request.firstVModMapKey.value, clientCache.requestCache.getByteCache("RawXkbGetMapRequest.firstVModMapKey.value", 8), 8);
        buffer.encodeCARD8asInt(request.nVModMapKeys);
    }

    /**
     * Wraps an existing request; the static builders and the factory both construct envelopes
     * through this constructor.
     */
    public XkbGetMapRequestEnvelope(RawXkbGetMapRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Total request length in bytes: the 24-byte body plus 4 header bytes, which gives 28, seven
     * 4-byte units, as X request lengths are counted.
     */
    @Override
    public int getSize() {
        return 28;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {

        // Reserves exactly the body size. If a field is added to writeBody, this number and
        // getSize must grow with it.
        XByteBuffer buffer = output.need(24);

        writeBody(request, buffer);
    }


    /**
     * Instance form of the static encode, applied to the stored request.
     */
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }


    /**
     * Shared, stateless factory instance: it names the opcodes and routes creation, reading,
     * decoding and replay translation for this request type to the members above.
     */
    public static final IRequestFactory<RawXkbGetMapRequest> factory = new IRequestFactory<RawXkbGetMapRequest>() {

        // The major opcode selects the XKB extension, and the minor opcode XkbGetMap selects this
        // request within it.
        public OpCode getMajorOpCode() {
            return OpCode.X_KEYBOARD;
        }


        public Enum getMinorOpCode() {
            return XKeyboardOpCode.XkbGetMap;
        }

        // Declares that the request takes a sequence number and is synchronous, agreeing with the
        // envelope's own isSynchronous.
        public boolean hasSequenceNumber() {
            return true;
        }


        public boolean isSynchronous() {
            return true;
        }


        public XkbGetMapRequestEnvelope create(final RawXkbGetMapRequest rawRequest) {
            return new XkbGetMapRequestEnvelope(rawRequest);
        }


        public XkbGetMapRequestEnvelope readBody(final int clientIndex,
                                                 final long sequenceNumber,
                                                 final byte detail,
                                                 final int length,
                                                 final XByteBuffer body)
                throws ErrorException {
            return XkbGetMapRequestEnvelope.readBody(clientIndex,
                            sequenceNumber,
                            body);
        }


        public XkbGetMapRequestEnvelope decode(final long sequenceNumber,
                                               final SequenceNumberQueueEntry requestCache,
                                               final ForwarderClientState clientCache,
                                               final XDecodeBuffer body) {
            return XkbGetMapRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, body);
        }

        // Rebuilds the request for replay under the translator's client index and sequence number;
        // every other field is passed through from the original request.
        public RawXkbGetMapRequest translate(final RawXkbGetMapRequest request,
                                             final ITranslator translator) {

            return new RawXkbGetMapRequest(translator.getClientIndex(),
                                              translator.getSequenceNumber(),
                                              request.deviceSpec,
                                              request.full,
                                              request.partial,
                                              request.firstType,
                                              request.nTypes,
                                              request.firstKeySym,
                                              request.nKeySyms,
                                              request.firstKeyAct,
                                              request.nKeyActs,
                                              request.firstKeyBehavior,
                                              request.nKeyBehaviors,
                                              request.virtualMods,
                                              request.firstKeyExplicit,
                                              request.nKeyExplicit,
                                              request.firstModMapKey,
                                              request.nModMapKeys,
                                              request.firstVModMapKey,
                                              request.nVModMapKeys);
        }
    };

}
