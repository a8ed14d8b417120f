/*
 * Models the AddAuthorization pseudo-request, which carries an authorization name and
 * authorization data as byte arrays. On the wire each array goes in serialized form, written and
 * read through CompressionUtility. Each array is sent as a CARD32 length and then its serialized
 * bytes, padded to four bytes on the raw path and unpadded on the compressed path. Envelopes built
 * from a received message keep the serialized bytes they read. Envelopes built by create start
 * with null and serialize lazily, on first need, through synchronized getters. getSize, writeBody
 * and encode all go through those getters, so the computed size always matches the bytes written.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddAuthorizationRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class AddAuthorizationRequestEnvelope extends XRequestEnvelope<RawAddAuthorizationRequest> {
    /**
     * Declares no sequence number and no synchronous handling, and translate hands the request
     * back unchanged.
     */
    public static final IRequestFactory<RawAddAuthorizationRequest> factory =
            new IRequestFactory<RawAddAuthorizationRequest>() {
                @Override
                public OpCode getMajorOpCode() {
                    return OpCode.PSEUDO_REQUEST;
                }

                @Override
                public Enum getMinorOpCode() {
                    return PseudoRequestsOpCode.PSEUDOAddAuthorization;
                }

                @Override
                public boolean hasSequenceNumber() {
                    return false;
                }

                @Override
                public boolean isSynchronous() {
                    return false;
                }

                @Override
                public AddAuthorizationRequestEnvelope create(RawAddAuthorizationRequest request) {
                    return new AddAuthorizationRequestEnvelope(request);
                }

                // Only length and buffer are passed on; clientIndex, sequenceNumber and detail are
                // not part of this request.
                @Override
                public AddAuthorizationRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
                    return AddAuthorizationRequestEnvelope.readBody(length, buffer);
                }

                @Override
                public AddAuthorizationRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
                    return AddAuthorizationRequestEnvelope.decode(clientCache, buffer);
                }

                // Returned as recorded, since the request holds no client index or sequence number
                // to rewrite.
                @Override
                public RawAddAuthorizationRequest translate(RawAddAuthorizationRequest request, ITranslator translator) {
                    return request;
                }
    };

    /**
     * Cached serialized forms of request.authorizationName and request.authorizationData; null
     * means not yet serialized, and the getters fill them in once and then reuse them.
     */
    private byte[] serializedAuthorizationName;
    private byte[] serializedAuthorizationData;

    /**
     * Total bytes including the four-byte header: each array adds a four-byte length, its
     * serialized bytes, and pad up to the next four-byte boundary, as the putPad(length, 4) calls
     * write. For example, a 5-byte serialized name adds 4+5+3 = 12 and an 8-byte serialized data
     * adds 4+8+0 = 12, giving 4+12+12 = 28.
     */
    public static int getSize(
            RawAddAuthorizationRequest request,
            byte[] serializedAuthorizationName,
            byte[] serializedAuthorizationData
    ) {
        int size = 4;
        size += 4 + serializedAuthorizationName.length;                          // authorization name
        size += XByteBuffer.pad(serializedAuthorizationName.length);              // pad
        size += 4 + serializedAuthorizationData.length;                          // authorization data
        size += XByteBuffer.pad(serializedAuthorizationData.length);              // pad
        return size;
    }

    public static AddAuthorizationRequestEnvelope create(
        byte[] authorizationName,
        byte[] authorizationData
    ) {
        RawAddAuthorizationRequest request = new RawAddAuthorizationRequest(
            authorizationName,
            authorizationData
        );
        // Passing null for both serialized arrays puts off serialization until getSize, writeBody
        // or encode first asks for them.
        return new AddAuthorizationRequestEnvelope(request, null, null);
    }

    public static AddAuthorizationRequestEnvelope readBody(
        int length,
        XByteBuffer buffer
    ) throws ErrorException {
        // The CARD32 is cast to int, so a length of 2^31 or more turns negative, and the array
        // allocation below then throws NegativeArraySizeException.
        int authorizationNameLength = (int) buffer.getCARD32();                  // length
        byte[] serializedAuthorizationName = new byte[authorizationNameLength];
        buffer.get(serializedAuthorizationName);                                 // authorization name
        // The bytes are deserialized and cast to byte[]. The serialized copy is also kept, so
        // writing or forwarding this envelope resends exactly the bytes received.
        byte[] authorizationName = (byte[]) CompressionUtility.deserialize(serializedAuthorizationName, false);
        // Skips the filler up to the next four-byte boundary, so that the data length is read from
        // the right offset.
        buffer.skipPad(authorizationNameLength, 4);                              // pad
        int authorizationDataLength = (int) buffer.getCARD32();                  // length
        byte[] serializedAuthorizationData = new byte[authorizationDataLength];
        buffer.get(serializedAuthorizationData);                                 // authorization data
        byte[] authorizationData = (byte[]) CompressionUtility.deserialize(serializedAuthorizationData, false);
        buffer.skipPad(authorizationDataLength, 4);                              // pad
        RawAddAuthorizationRequest request = new RawAddAuthorizationRequest(
                authorizationName,
                authorizationData
        );
        // Handing over the received serialized arrays means the getters never re-serialize for
        // this envelope.
        return new AddAuthorizationRequestEnvelope(request, serializedAuthorizationName, serializedAuthorizationData);
    }

    public static void writeBody(
        RawAddAuthorizationRequest request,
        XByteBuffer buffer,
        byte[] serializedAuthorizationName,
        byte[] serializedAuthorizationData
    ) {
        // The order must match readBody: length, bytes and pad for the name, then the same for the
        // data.
        buffer.putCARD32(serializedAuthorizationName.length);                    // length
        buffer.put(serializedAuthorizationName);                                 // authorization name
        buffer.putPad(serializedAuthorizationName.length, 4);                    // pad
        buffer.putCARD32(serializedAuthorizationData.length);                    // length
        buffer.put(serializedAuthorizationData);                                 // authorization data
        buffer.putPad(serializedAuthorizationData.length, 4);                    // pad
    }

    public static AddAuthorizationRequestEnvelope decode(
        ForwarderClientState clientCache,
        XDecodeBuffer buffer
    ) {
        // The compressed stream carries each length through decodeCARD32asInt(32, 8) followed by
        // the serialized bytes, with no padding. These arguments must match the encodeCARD32asInt
        // calls in encode.
        int authorizationNameLength = (int)buffer.decodeCARD32asInt(32, 8);       // length
        byte[] serializedAuthorizationName = buffer.decodeLISTofINT8(authorizationNameLength);
        byte[] authorizationName = (byte[]) CompressionUtility.deserialize(serializedAuthorizationName, false);
        int authorizationDataLength = (int)buffer.decodeCARD32asInt(32, 8);       // length
        byte[] serializedAuthorizationData = buffer.decodeLISTofINT8(authorizationDataLength);
        byte[] authorizationData = (byte[]) CompressionUtility.deserialize(serializedAuthorizationData, false);
        RawAddAuthorizationRequest request = new RawAddAuthorizationRequest(
            authorizationName,
            authorizationData
        );
        return new AddAuthorizationRequestEnvelope(request, serializedAuthorizationName, serializedAuthorizationData);
    }

    public static void encode(
        RawAddAuthorizationRequest request,
        ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache,
        XEncodeBuffer buffer,
        byte[] serializedAuthorizationName,
        byte[] serializedAuthorizationData
    ) {
        // Name then data, mirroring decode. No padding is sent here because decode reads each
        // explicit length and then exactly that many bytes.
        buffer.encodeCARD32asInt(serializedAuthorizationName.length, 32, 8);      // length
        buffer.encodeLISTofINT8(serializedAuthorizationName);                    // authorization name
        buffer.encodeCARD32asInt(serializedAuthorizationData.length, 32, 8);      // length
        buffer.encodeLISTofINT8(serializedAuthorizationData);                    // authorization data
    }

    /**
     * Leaves both caches null, just as create does, so the getters serialize on first use.
     */
    public AddAuthorizationRequestEnvelope(RawAddAuthorizationRequest request) {
        super(request);
        this.serializedAuthorizationName = null;
        this.serializedAuthorizationData = null;
    }

    public AddAuthorizationRequestEnvelope(
        RawAddAuthorizationRequest request,
        byte[] serializedAuthorizationName,
        byte[] serializedAuthorizationData
    ) {
        super(request);
        this.serializedAuthorizationName = serializedAuthorizationName;
        this.serializedAuthorizationData = serializedAuthorizationData;
    }

    /**
     * Kept false to agree with the factory's hasSequenceNumber.
     */
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        // Going through the getters means the first getSize on a created envelope performs the
        // serialization.
        return getSize(request, getSerializedAuthorizationName(), getSerializedAuthorizationData());
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        byte[] serializedAuthorizationName = getSerializedAuthorizationName();
        byte[] serializedAuthorizationData = getSerializedAuthorizationData();
        // Takes away the four header bytes, so the buffer requested holds exactly the body that
        // writeBody emits; with the 28-byte example above this is need(24).
        int size = getSize(request, serializedAuthorizationName, serializedAuthorizationData) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer, serializedAuthorizationName, serializedAuthorizationData);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Reads through the getters, so encode sends the same bytes that getSize and writeBody
        // use.
        byte[] serializedAuthorizationName = getSerializedAuthorizationName();
        byte[] serializedAuthorizationData = getSerializedAuthorizationData();
        encode(request, clientCache, requestCache, buffer, serializedAuthorizationName, serializedAuthorizationData);
    }

    /**
     * Synchronized so concurrent callers serialize at most once and all see the same array. Once
     * set, the field is never reset to null.
     */
    private synchronized byte[] getSerializedAuthorizationName() {
        if (serializedAuthorizationName == null) {
            serializedAuthorizationName = CompressionUtility.serialize(request.authorizationName, false).getBuf();
        }
        return serializedAuthorizationName;
    }

    /**
     * Same lazy, synchronized pattern as the name getter, applied to the authorization data.
     */
    private synchronized byte[] getSerializedAuthorizationData() {
        if (serializedAuthorizationData == null) {
            serializedAuthorizationData = CompressionUtility.serialize(request.authorizationData, false).getBuf();
        }
        return serializedAuthorizationData;
    }
}
