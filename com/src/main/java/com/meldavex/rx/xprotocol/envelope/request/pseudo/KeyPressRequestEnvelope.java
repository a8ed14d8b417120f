/*
 * Moves a key-press pseudo request between its raw object form, a fixed 12-byte body that follows
 * the request header, and a compressed encoding. The request holds a key code, a device id, a root
 * window XID and a modifier mask. It carries no sequence number: both the factory and the instance
 * report false, and readBody and decode drop the client index and sequence number they are given.
 * The factory routes reading and decoding to the statics here, and translate remaps only the root
 * window. decode must read exactly what encode writes, including the one-bit width flag that comes
 * before the XID.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawKeyPressRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * XEnvelope for <code>KeyPressRequest</code>.
 */

public final class KeyPressRequestEnvelope extends XRequestEnvelope<RawKeyPressRequest> {

    /**
     * Registers the key-press pseudo opcode with the dispatcher, reports no sequence number and no
     * synchronous reply, and hands reading, decoding and translation to this class.
     */
    public static final IRequestFactory<RawKeyPressRequest> factory = new IRequestFactory<RawKeyPressRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDORawKeyPress;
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
        public KeyPressRequestEnvelope create(final RawKeyPressRequest request) {
            return new KeyPressRequestEnvelope(request);
        }

        @Override
        public KeyPressRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException {
            // The raw request has no client index, sequence number, detail or length, so only
            // buffer is passed on.
            return KeyPressRequestEnvelope.readBody(buffer);
        }

        @Override
        public KeyPressRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            // Only the client state is needed, and sequenceNumber and requestCache are not passed
            // on.
            return KeyPressRequestEnvelope.decode(clientCache, buffer);
        }

        @Override
        public RawKeyPressRequest translate(final RawKeyPressRequest request, final ITranslator translator) {
            // Only the root XID goes through the translator. The key code, device id and modifiers
            // are copied unchanged.
            final int xid = translator.translateXID(request.root.xid);
            final RawWINDOW root = new RawWINDOW(xid);
            return new RawKeyPressRequest(request.keyCode, request.deviceID, root, request.swingModifiers);
        }
    };

    /**
     * Agrees with the factory, so code that holds only an envelope also sees no sequence number.
     */
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    // ////////////////////////////////////////////
    //  create method
    // ////////////////////////////////////////////

    public static KeyPressRequestEnvelope create(final short keyCode, final byte deviceID, final RawWINDOW root,
                                                  final int swingModifiers) {
        // Use this for callers that have the field values but no raw request.
        final RawKeyPressRequest request = new RawKeyPressRequest(keyCode, deviceID, root, swingModifiers);
        return new KeyPressRequestEnvelope(request);
    }

    // ////////////////////////////////////////////
    //  read methods
    // ////////////////////////////////////////////

    public static KeyPressRequestEnvelope readBody(final XByteBuffer buffer) throws ErrorException {
        // The body layout after the header is the key code (1 byte), the device id (1), two pad
        // bytes, the root XID (4) and the modifier mask (4), 12 bytes in all. keyCode is held in a
        // short, so all CARD8 values from 0 to 255 stay positive.
        final short keyCode = buffer.getCARD8();
        // deviceID is held in a Java byte, so ids from 128 to 255 appear as negative values.
        final byte deviceID = buffer.getCARD8asByte();
        buffer.skipPAD8(2);
        final int xid = buffer.getCARD32asInt();
        final RawWINDOW root = new RawWINDOW(xid);
        final int swingModifiers = buffer.getCARD32asInt();

        final RawKeyPressRequest request = new RawKeyPressRequest(keyCode, deviceID, root, swingModifiers);
        return new KeyPressRequestEnvelope(request);
    }

    // ////////////////////////////////////////////
    //  write methods
    // ////////////////////////////////////////////

    public static void writeBody(final RawKeyPressRequest request, final XByteBuffer buffer) {
        // Writes the layout that readBody reads, in the same order. The two pad bytes put the XID
        // at offset 4 of the body.
        buffer.putCARD8(request.keyCode);
        buffer.putCARD8asByte(request.deviceID);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(request.root.xid);
        buffer.putCARD32asInt(request.swingModifiers);
    }

    // ////////////////////////////////////////////
    //  decode methods
    // ////////////////////////////////////////////

    public static KeyPressRequestEnvelope decode(final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        // Reads in encode's order, with no pad bytes, because the compressed form leaves them out.
        final short keyCode = buffer.decodeCARD8();
        final byte deviceID = buffer.decodeCARD8asByte();
        // The flag bit written by encode is read first. A 1 means the XID was written with 32 bits
        // and a 0 means 29 bits, and both widths use the same windowCache.
        final int xid = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        final RawWINDOW root = new RawWINDOW(xid);
        // The modifier mask has no cache and is decoded as a plain 32-bit value.
        final int swingModifiers = buffer.decodeCARD32asInt();

        final RawKeyPressRequest request = new RawKeyPressRequest(keyCode, deviceID, root, swingModifiers);
        return new KeyPressRequestEnvelope(request);
    }

    // ////////////////////////////////////////////
    //  encode methods
    // ////////////////////////////////////////////

    public static void encode(final RawKeyPressRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        buffer.encodeCARD8(request.keyCode);
        buffer.encodeCARD8asByte(request.deviceID);
        // one flag bit tells whether the xid needs all 32 bits or fits in 29
        if ((request.root.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.root.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.root.xid, clientCache.requestCache.windowCache, 29);
        }
        // The modifier mask is written without a cache, matching the plain read in decode.
        buffer.encodeCARD32asInt(request.swingModifiers);
    }


    // ////////////////////////////////////////////
    //  constructor
    // ////////////////////////////////////////////

    public KeyPressRequestEnvelope(final RawKeyPressRequest request) {
        super(request);
    }

    // ////////////////////////////////////////////
    //  instance methods
    // ////////////////////////////////////////////

    // /////////////////////////////////////////////
    // getSize method
    // /////////////////////////////////////////////

    @Override
    public int getSize() {
        // Always 16: the 12-byte body plus 4 bytes that writeBody does not write.
        return 16;
    }

    // /////////////////////////////////////////////
    // writeBody and other write methods
    // /////////////////////////////////////////////


    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 12 body bytes, which is getSize minus 4. If the layout changes,
        // both numbers must be updated.
        final XByteBuffer buffer = out.need(12);
        KeyPressRequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        // requestCache is handed on, but the static encode takes its window cache from
        // clientCache.
        KeyPressRequestEnvelope.encode(this.request, clientCache, requestCache, buffer);
    }
}
