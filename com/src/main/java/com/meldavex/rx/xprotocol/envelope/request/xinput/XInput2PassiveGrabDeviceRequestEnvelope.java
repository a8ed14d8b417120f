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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.PassiveGrabType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIERS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2PassiveGrabDeviceRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XIGrabMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class XInput2PassiveGrabDeviceRequestEnvelope extends XRequestEnvelope<RawXInput2PassiveGrabDeviceRequest> {

    public XInput2PassiveGrabDeviceRequestEnvelope(RawXInput2PassiveGrabDeviceRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The 4 bytes removed here are already written by the caller, so writeBody must emit
        // exactly this many bytes.
        int size = getSize(request) - 4;    // header + length
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    public static final IRequestFactory<RawXInput2PassiveGrabDeviceRequest> factory = new IRequestFactory<RawXInput2PassiveGrabDeviceRequest>() {
        /**
         * Returns the required OpCode for this type of request.
         *
         * @return The required OpCode.
         */
        @Override
        public OpCode getMajorOpCode() { 
            return OpCode.XINPUT; 
        }

        /**
         * Returns the required sub OpCode for this type of request.
         *
         * @return The required sub OpCode.
         */
        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2PassiveGrabDevice;
        }

        /**
         * Returns whether this request has a sequence number.
         *
         * @return True if this request has a sequence number, otherwise false.
         */
        @Override
        public boolean hasSequenceNumber() { 
            return true;
        }

        /**
         * Returns whether this request is synchronous.
         *
         * @return True if the request is synchronous, otherwise false.
         */
        @Override
        public boolean isSynchronous() {
            return true;
        }

        /**
         * Creates from parts.
         *
         * @param request The request.
         * @return An envelope created from the parts.
         */
        @Override
        public XInput2PassiveGrabDeviceRequestEnvelope create(RawXInput2PassiveGrabDeviceRequest request) {
            return new XInput2PassiveGrabDeviceRequestEnvelope(request);
        }
        
        /**
         * Reads contents and returns an envelope.
         *
         * @param clientIndex The client index the request came from.
         * @param sequenceNumber The client's internal sequence number for  this request.
         * @param detail The byte that comes after the one byte major dispatch opcode.
         * @param length The length of the entire request in 4 byte chunks.
         * @param buffer The buffer containing the message body to decode.
         * @return The decoded envelope.
         */
        @Override
        public XInput2PassiveGrabDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInput2PassiveGrabDeviceRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        /**
         * Reads a compressed request and returns a request envelope.
         *
         * @param sequenceNumber Used to match responses to requests.
         * @param requestCache The request cache for this sequence number.
         * @param clientCache Cached data used in most entries.
         * @param buffer The buffer containing the compressed data.
         * @return The decoded request.
         */
        @Override
        public XInput2PassiveGrabDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInput2PassiveGrabDeviceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        /**
         * Creates a translated request.
         *
         * @param request The request.
         * @param translator The translation helper.
         * @return The translated request.
         */
        @Override
        public RawXInput2PassiveGrabDeviceRequest translate(RawXInput2PassiveGrabDeviceRequest request, ITranslator translator) {
            int xid = translator.translateXID(request.grabWindow.xid);
            RawWINDOW grabWindow = new RawWINDOW(xid);
            xid = translator.translateXID(request.cursor.xid);
            RawCURSOR cursor = new RawCURSOR(xid);
            // Only the window and cursor XIDs are remapped, and the client index and sequence
            // number come from the translator. All other fields are passed through unchanged.
            return new RawXInput2PassiveGrabDeviceRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.time, grabWindow, cursor, request.detail, request.deviceID, request.numModifiers, request.maskLen, request.grabType, request.grabMode, request.pairedDeviceMode, request.ownerEvents, request.mask, request.modifiers);
        }
    };

    /**
     * Returns the uncompressed size in bytes of this request.
     *
     * @param request The request.
     * @return The uncompressed size in bytes.
     */
    public static int getSize(RawXInput2PassiveGrabDeviceRequest request) {
        // The 32 fixed bytes are the 4-byte header plus 28 bytes of fields up to and including the
        // two pad bytes. A 4-byte mask and 2 modifiers give 32 + 4 + 8 = 44, plus any mask
        // padding.
        int size = 32;
        size += request.mask.mask.length;
        size += XByteBuffer.pad(request.mask.mask.length);
        size += 4 * request.modifiers.length;
        return size;
    }

    /**
     * Creates from parts.
     *
     * @param clientIndex The index in the client list to use to send back to the client.
     * @param sequenceNumber The client sequence number of the request.
     * @param time The time stamp.
     * @param grabWindow Identifies the grab window.
     * @param cursor Identifies the cursor. 
     * @param detail Identifies the button or keycode. 
     * @param deviceID Identifies the device to grab.
     * @param numModifiers Number of entries in modifiers.
     * @param maskLen Length of the mask in 4 byte units.
     * @param grabType A passive grab type.
     * @param grabMode An XIGrabMode.
     * @param pairedDeviceMode A GrabMode. 
     * @param ownerEvents 0: owner-events is False, other: owner-events is True
     * @param mask Specifies the event mask.
     * @param modifiers Specifies the modifiers to grab. 
     * @return A stream envelope.
     */
    public static XInput2PassiveGrabDeviceRequestEnvelope create(int clientIndex, long sequenceNumber, RawTIMESTAMP time, RawWINDOW grabWindow, RawCURSOR cursor, int detail, RawDEVICE_ID deviceID, int numModifiers, int maskLen, int grabType, int grabMode, int pairedDeviceMode, int ownerEvents, RawSETofNUMBER_MASK mask, RawMODIFIERS[] modifiers) {
        RawXInput2PassiveGrabDeviceRequest request = new RawXInput2PassiveGrabDeviceRequest(clientIndex, sequenceNumber, time, grabWindow, cursor, detail, deviceID, numModifiers, maskLen, grabType, grabMode, pairedDeviceMode, ownerEvents, mask, modifiers);
        return new XInput2PassiveGrabDeviceRequestEnvelope(request);
    }

    /**
     * Reads all fields except the major dispatch opcode and length.
     * 
     * @param clientIndex The index in the client list to use to send back to the client.
     * @param sequenceNumber The client sequence number of the request.
     * @param length The length of the entire request in 4 byte chunks.
     * @param buffer The buffer to read from.
     * @return A stream envelope.
     */
    public static XInput2PassiveGrabDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        int value = buffer.getCARD32asInt();
        RawTIMESTAMP time = new RawTIMESTAMP(value);
        int xid = buffer.getCARD32asInt();
        RawWINDOW grabWindow = new RawWINDOW(xid);
        xid = buffer.getCARD32asInt();
        RawCURSOR cursor = new RawCURSOR(xid);
        int detail = buffer.getCARD32asInt();
        int deviceID = buffer.getCARD16();
        RawDEVICE_ID xdeviceID = new RawDEVICE_ID(deviceID);
        int numModifiers = buffer.getCARD16();
        int maskLen = buffer.getCARD16();
        int grabType = buffer.getCARD8asInt();
        int grabMode = buffer.getCARD8asInt();
        int pairedDeviceMode = buffer.getCARD8asInt();
        int ownerEvents = buffer.getCARD8asInt();
        // These two pad bytes follow the four CARD8 fields. writeBody puts them back, but the
        // compressed form leaves them out.
        buffer.skipPAD8(2);
        int pMaskLen = maskLen;
        // maskLen counts 4-byte units and comes from a CARD16, so the mask is at most 4 * 65535
        // bytes.
        byte[] mask = new byte[4 * pMaskLen];
        buffer.getLISTofINT8(mask, true);
        RawSETofNUMBER_MASK setOfNumberMask = new RawSETofNUMBER_MASK(pMaskLen, mask);
        // Caps the array at one more than the request length in 4-byte units, so a numModifiers
        // larger than the request can hold cannot force a large allocation. The request still
        // keeps the header's numModifiers, while getSize and writeBody use the array length.
        RawMODIFIERS[] modifiers = new RawMODIFIERS[(int)Math.min(0xFFFFFFFFL & numModifiers, 1 + (long)(length))];
        // Lists of 21 or more modifiers are read with one bulk get and assembled by hand, and
        // shorter lists are read one CARD32 at a time. Both paths give the same values, so the
        // threshold only changes how the bytes are fetched.
        if (modifiers.length >= 21) {
            int idx = 0;
            byte[] buf = new byte[4 * modifiers.length];
            buffer.get(buf);
            // Assembly follows the buffer's own byte order. Ignoring it would swap every modifier
            // value on clients of the other byte order.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < modifiers.length; i++) {
                    // Bytes 01 02 03 04 give 0x04030201 here, and 0x01020304 in the branch below.
                    value = (buf[idx++] & 0xff) | ((buf[idx++] & 0xff) << 8) | ((buf[idx++] & 0xff) << 16) | ((buf[idx++] & 0xff) << 24);
                    modifiers[i] = new RawMODIFIERS(value);
                }
            } else {
                for (int i = 0; i < modifiers.length; i++) {
                    value = (((buf[idx++] & 0xff) << 24) | ((buf[idx++] & 0xff) << 16) | ((buf[idx++] & 0xff) << 8) | ((buf[idx++] & 0xff) << 0));
                    modifiers[i] = new RawMODIFIERS(value);
                }
            }
        } else {
            for (int i = 0; i < modifiers.length; i++) {
                value = buffer.getCARD32asInt();
                modifiers[i] = new RawMODIFIERS(value);
            }
        }
        RawXInput2PassiveGrabDeviceRequest request = new RawXInput2PassiveGrabDeviceRequest(clientIndex, sequenceNumber, time, grabWindow, cursor, detail, xdeviceID, numModifiers, maskLen, grabType, grabMode, pairedDeviceMode, ownerEvents, setOfNumberMask, modifiers);
        return new XInput2PassiveGrabDeviceRequestEnvelope(request);
    }

    /**
     * Writes all fields except the major dispatch opcode and length.
     *
     * @param request The request.
     * @param buffer The buffer to write to.
     */
    public static void writeBody(RawXInput2PassiveGrabDeviceRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.time.value);
        buffer.putCARD32asInt(request.grabWindow.xid);
        buffer.putCARD32asInt(request.cursor.xid);
        buffer.putCARD32asInt(request.detail);
        buffer.putCARD16(request.deviceID.deviceID);
        buffer.putCARD16(request.numModifiers);
        buffer.putCARD16(request.maskLen);
        buffer.putCARD8asInt(request.grabType);
        buffer.putCARD8asInt(request.grabMode);
        buffer.putCARD8asInt(request.pairedDeviceMode);
        buffer.putCARD8asInt(request.ownerEvents);
        buffer.putPAD8(2);
        buffer.putLISTofINT8(request.mask.mask, true);
        // Uses the same threshold as readBody. The bytes are laid out in the buffer's order and
        // then written with one put.
        if (request.modifiers.length >= 21) {
            int idx = 0;
            byte[] buf = new byte[4 * request.modifiers.length];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < request.modifiers.length; i++) {
                    // For example, modifiers 0x11223344 is written as 44 33 22 11 here and as 11
                    // 22 33 44 in the big-endian branch.
                    buf[idx++] = (byte)((request.modifiers[i].modifiers) >> 0);
                    buf[idx++] = (byte)((request.modifiers[i].modifiers) >> 8);
                    buf[idx++] = (byte)((request.modifiers[i].modifiers) >> 16);
                    buf[idx++] = (byte)((request.modifiers[i].modifiers) >> 24);
                }
            } else {
                for (int i = 0; i < request.modifiers.length; i++) {
                    buf[idx++] = (byte)((request.modifiers[i].modifiers) >> 24);
                    buf[idx++] = (byte)((request.modifiers[i].modifiers) >> 16);
                    buf[idx++] = (byte)((request.modifiers[i].modifiers) >> 8);
                    buf[idx++] = (byte)((request.modifiers[i].modifiers) >> 0);
                }
            }
            buffer.put(buf);
        } else {
            for (int i = 0; i < request.modifiers.length; i++) {
                buffer.putCARD32asInt(request.modifiers[i].modifiers);
            }
        }
    }

    /**
     * Reads a compressed request and returns a request envelope.
     *
     * @param sequenceNumber Used to match responses to requests.
     * @param requestCache The request cache for this sequence number.
     * @param clientCache Cached data used in most entries.
     * @param buffer The buffer containing the compressed data.
     * @return The decoded request.
     */
    public static XInput2PassiveGrabDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The timestamp is always coded at full 32 bits through the shared timestampCache. encode
        // must use the same cache and width.
        int value = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
        RawTIMESTAMP time = new RawTIMESTAMP(value);
        // The 1-bit flag written by encode picks a 32-bit or a 29-bit code for the XID. Both sides
        // must read and write the bit and the value in the same order against the same
        // windowCache.
        int xid = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW grabWindow = new RawWINDOW(xid);
        // The cursor uses the same flag scheme as the window, but with its own cursorCache.
        xid = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
        RawCURSOR cursor = new RawCURSOR(xid);
        int detail = buffer.decodeCARD32asInt();
        int deviceID = buffer.decodeCARD16();
        RawDEVICE_ID xdeviceID = new RawDEVICE_ID(deviceID);
        int numModifiers = buffer.decodeCARD16();
        int maskLen = buffer.decodeCARD16();
        int grabType = buffer.decodeENUMasInt(PassiveGrabType.class);
        int grabMode = buffer.decodeENUMasInt(XIGrabMode.class);
        int pairedDeviceMode = buffer.decodeENUMasInt(GrabMode.class);
        int ownerEvents = buffer.decodeENUMasInt(XBoolean.class);
        // The compressed stream holds no separate mask byte count. The decoder reads 4 * maskLen
        // bytes, so encode only round-trips when mask.mask has exactly that length.
        int pMaskLen = maskLen;
        byte[] mask = buffer.decodeLISTofINT8(4 * pMaskLen);
        RawSETofNUMBER_MASK setofnumbermask = new RawSETofNUMBER_MASK(pMaskLen, mask);
        // Unlike readBody, this array is sized straight from numModifiers with no cap. encode
        // writes modifiers.length entries, so the two must be equal for the stream to stay in
        // step.
        RawMODIFIERS[] modifiers = new RawMODIFIERS[numModifiers];
        for (int i = 0; i < modifiers.length; i++) {
            value = buffer.decodeCARD32asInt();
            modifiers[i] = new RawMODIFIERS(value);
        }
        // The client index comes from the forwarder's client state rather than from the stream.
        RawXInput2PassiveGrabDeviceRequest request = new RawXInput2PassiveGrabDeviceRequest(clientCache.index, sequenceNumber, time, grabWindow, cursor, detail, xdeviceID, numModifiers, maskLen, grabType, grabMode, pairedDeviceMode, ownerEvents, setofnumbermask, modifiers);
        return new XInput2PassiveGrabDeviceRequestEnvelope(request);
    }

    /**
     * Writes a compressed request.
     *
     * @param request The raw request.
     * @param clientCache Cached data used in most entries.
     * @param requestCache The request cache for this sequence number.
     * @param buffer The buffer to write the compressed data to.
     */
    public static void encode(RawXInput2PassiveGrabDeviceRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.time.value, clientCache.requestCache.commonCache.timestampCache, 32);
        // 0xE0000000 tests the top three bits. An XID of 0x00400001 fits in 29 bits and is sent
        // with flag 0, while 0x20000000 needs flag 1 and all 32 bits.
        if ((request.grabWindow.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 29);
        }
        if ((request.cursor.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.cursor.xid, clientCache.requestCache.cursorCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.cursor.xid, clientCache.requestCache.cursorCache, 29);
        }
        // From here on the field order must match decode exactly. No pad bytes are written in the
        // compressed form.
        buffer.encodeCARD32asInt(request.detail);
        buffer.encodeCARD16(request.deviceID.deviceID);
        buffer.encodeCARD16(request.numModifiers);
        buffer.encodeCARD16(request.maskLen);
        buffer.encodeENUMasInt(request.grabType, PassiveGrabType.class);
        buffer.encodeENUMasInt(request.grabMode, XIGrabMode.class);
        buffer.encodeENUMasInt(request.pairedDeviceMode, GrabMode.class);
        buffer.encodeENUMasInt(request.ownerEvents, XBoolean.class);
        // The mask's length is not written here, because decode takes it from maskLen.
        buffer.encodeLISTofINT8(request.mask.mask);
        for (int i = 0; i < request.modifiers.length; i++) {
            buffer.encodeCARD32asInt(request.modifiers[i].modifiers);
        }
    }
}
