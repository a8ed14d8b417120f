/*
 * Converts a ChangeKeyboardControl request between RawChangeKeyboardControlRequest and its plain
 * and compressed wire forms, with the value mask deciding which of eight optional values follow
 * and in what order. getSize, readBody, writeBody, decode and encode each walk the same mask bits
 * from 1 up to 128, so adding or reordering a value means changing all five in step. Any mask bit
 * above the low eight marks trailing 32-bit words kept in the pad array, whose count
 * RawChangeKeyboardControlRequest.getPadLength works out from the request length and mask. The
 * factory publishes the static methods for dispatch by opcode, and the instance methods forward to
 * them.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeKeyboardControlRequest;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.AutoRepeatMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * ChangeKeyboardControl
<pre>
 1     CARD8                           opcode

 1                                     unused

 2     2+n                             request length

 4     BITMASK                         value-mask (has n bits set to 1)
 #x00000001     key-click-percent
 #x00000002     bell-percent
 #x00000004     bell-pitch
 #x00000008     bell-duration
 #x00000010     led
 #x00000020     led-mode
 #x00000040     key
 #x00000080     auto-repeat-mode
 #xFFFFFF00     pad

4n     LISTofVALUE (encoded in above order)
</pre>

 * @param key-click-percent    INT8
 * @param bell-percent         INT8
 * @param bell-pitch           INT16
 * @param bell-duration        INT16
 * @param led                  CARD8
 * @param led-mode             CARD32               
 *                                          0       Off
 *                                          1       On
 * @param key                  CARD8
 * @param autoRepeatMode       CARD32               
 *                                          0       Off
 *                                          1       On
 *                                          2       Default
 */
public final class ChangeKeyboardControlRequestEnvelope extends XRequestEnvelope<RawChangeKeyboardControlRequest> {

    /**
     * Starts at 8 for the 4-byte header and the 4-byte value mask, then adds one 4-byte slot per
     * set bit in the low eight, whatever the value's own type. For example, a mask of 0x03
     * (key-click-percent and bell-percent) gives 8 + 4 + 4 = 16 bytes.
     */
    public static int getSize(RawChangeKeyboardControlRequest req) {
        int size = 8;
        // RawChangeKeyboardControlRequest.keyClickPercent
        if ((req.valueMask & 1) != 0) {
            size += 4;
        }
        // RawChangeKeyboardControlRequest.bellPercent
        if ((req.valueMask & 2) != 0) {
            size += 4;
        }
        // RawChangeKeyboardControlRequest.bellPitch
        if ((req.valueMask & 4) != 0) {
            size += 4;
        }
        // RawChangeKeyboardControlRequest.bellDuration
        if ((req.valueMask & 8) != 0) {
            size += 4;
        }
        // RawChangeKeyboardControlRequest.led
        if ((req.valueMask & 16) != 0) {
            size += 4;
        }
        // RawChangeKeyboardControlRequest.ledMode
        if ((req.valueMask & 32) != 0) {
            size += 4;
        }
        // RawChangeKeyboardControlRequest.key
        if ((req.valueMask & 64) != 0) {
            size += 4;
        }
        // RawChangeKeyboardControlRequest.autoRepeatMode
        if ((req.valueMask & 128) != 0) {
            size += 4;
        }
        // RawChangeKeyboardControlRequest.pad
        if ((req.valueMask & ~255) != 0) {
            // Any bit above the low eight means the request carries a pad array. That array must
            // then be non-null because its length is read here, and each entry adds one 4-byte
            // word.
            size += 4 * req.pad.length;
        }
        return size;
    }

    public static ChangeKeyboardControlRequestEnvelope create(int clientIndex, long sequenceNumber, int valueMask, int keyClickPercent, int bellPercent, int bellPitch, int bellDuration, int led, int ledMode, int key, int autoRepeatMode, int[] pad) {
        RawChangeKeyboardControlRequest req = new RawChangeKeyboardControlRequest(clientIndex, sequenceNumber, valueMask, keyClickPercent, bellPercent, bellPitch, bellDuration, led, ledMode, key, autoRepeatMode, pad);
        return new ChangeKeyboardControlRequestEnvelope(req);
    }

    /**
     * Called with the header already consumed, so input starts at the value mask. The length
     * parameter is the header's request length and is only used to size the pad array.
     */
    public static ChangeKeyboardControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer input) throws ErrorException {
        // ChangeKeyboardControlRequest.valueMask
        int valueMask = input.getCARD32asInt();
        // ChangeKeyboardControlRequest.keyClickPercent
        int keyClickPercent = 0;
        // Values whose bit is clear keep their initial 0, so a zero in the result cannot be told
        // apart from an absent value without checking valueMask.
        if ((valueMask & 1) != 0) {
            keyClickPercent = input.getINT8asInt(true);
        }
        // ChangeKeyboardControlRequest.bellPercent
        int bellPercent = 0;
        if ((valueMask & 2) != 0) {
            bellPercent = input.getINT8asInt(true);
        }
        // ChangeKeyboardControlRequest.bellPitch
        int bellPitch = 0;
        if ((valueMask & 4) != 0) {
            bellPitch = input.getINT16asInt(true);
        }
        // ChangeKeyboardControlRequest.bellDuration
        int bellDuration = 0;
        if ((valueMask & 8) != 0) {
            bellDuration = input.getINT16asInt(true);
        }
        // ChangeKeyboardControlRequest.led
        int led = 0;
        if ((valueMask & 16) != 0) {
            led = input.getCARD8asInt(true);
        }
        // ChangeKeyboardControlRequest.ledMode
        int ledMode = 0;
        if ((valueMask & 32) != 0) {
            ledMode = input.getCARD32asInt();
        }
        // ChangeKeyboardControlRequest.key
        int key = 0;
        if ((valueMask & 64) != 0) {
            key = input.getCARD8asInt(true);
        }
        // ChangeKeyboardControlRequest.autoRepeatMode
        int autoRepeatMode = 0;
        if ((valueMask & 128) != 0) {
            // Auto-repeat-mode, like led-mode above, is read as a full CARD32 rather than through
            // the narrower INT8, INT16 or CARD8 reads used for the other values.
            autoRepeatMode = input.getCARD32asInt();
        }
        // ChangeKeyboardControlRequest.pad
        int[] pad = null;
        // pad stays null when no high bit is set, and getSize and writeBody rely on that case to
        // skip it.
        if ((valueMask & ~255) != 0) {
            // The number of trailing words is left to
            // RawChangeKeyboardControlRequest.getPadLength, given the header length and the mask,
            // and the list read fills exactly that many entries.
            pad = new int[RawChangeKeyboardControlRequest.getPadLength(length, valueMask)];
            input.getLISTofINT32(pad);
        }
        RawChangeKeyboardControlRequest req = new RawChangeKeyboardControlRequest(clientIndex, sequenceNumber, valueMask, keyClickPercent, bellPercent, bellPitch, bellDuration, led, ledMode, key, autoRepeatMode, pad);
        return new ChangeKeyboardControlRequestEnvelope(req);
    }

    /**
     * Writes the mask and then each selected value in mask-bit order, matching readBody. The
     * caller must already have written the header.
     */
    public static void writeBody(RawChangeKeyboardControlRequest req, XByteBuffer output) {
        // ChangeKeyboardControlRequest.valueMask
        output.putCARD32asInt(req.valueMask);
        // ChangeKeyboardControlRequest.keyClickPercent
        if ((req.valueMask & 1) != 0) {
            output.putINT8asInt(req.keyClickPercent, true);
        }
        // ChangeKeyboardControlRequest.bellPercent
        if ((req.valueMask & 2) != 0) {
            output.putINT8asInt(req.bellPercent, true);
        }
        // ChangeKeyboardControlRequest.bellPitch
        if ((req.valueMask & 4) != 0) {
            output.putINT16asInt(req.bellPitch, true);
        }
        // ChangeKeyboardControlRequest.bellDuration
        if ((req.valueMask & 8) != 0) {
            output.putINT16asInt(req.bellDuration, true);
        }
        // ChangeKeyboardControlRequest.led
        if ((req.valueMask & 16) != 0) {
            output.putCARD8asInt(req.led, true);
        }
        // ChangeKeyboardControlRequest.ledMode
        if ((req.valueMask & 32) != 0) {
            output.putCARD32asInt(req.ledMode);
        }
        // ChangeKeyboardControlRequest.key
        if ((req.valueMask & 64) != 0) {
            output.putCARD8asInt(req.key, true);
        }
        // ChangeKeyboardControlRequest.autoRepeatMode
        if ((req.valueMask & 128) != 0) {
            output.putCARD32asInt(req.autoRepeatMode);
        }
        // ChangeKeyboardControlRequest.pad
        if ((req.valueMask & ~255) != 0) {
            output.putLISTofINT32(req.pad);
        }
    }

    /**
     * The compressed form starts with an explicit length, which encode writes as getSize in 4-byte
     * units, because getPadLength needs it to size the pad list. The remaining values follow the
     * same mask order as encode.
     */
    public static ChangeKeyboardControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
        // <editor-fold defaultstate="collapsed" desc="Declare/init Variables">
        int length = input.decodeLength();
        // ChangeKeyboardControlRequest.valueMask
        int valueMask = input.decodeCARD32asInt();
        // ChangeKeyboardControlRequest.keyClickPercent
        int keyClickPercent = 0;
        // ChangeKeyboardControlRequest.bellPercent
        int bellPercent = 0;
        // ChangeKeyboardControlRequest.bellPitch
        int bellPitch = 0;
        // ChangeKeyboardControlRequest.bellDuration
        int bellDuration = 0;
        // ChangeKeyboardControlRequest.led
        int led = 0;
        // ChangeKeyboardControlRequest.ledMode
        int ledMode = 0;
        // ChangeKeyboardControlRequest.key
        int key = 0;
        // ChangeKeyboardControlRequest.autoRepeatMode
        int autoRepeatMode = 0;
        // ChangeKeyboardControlRequest.pad
        int[] pad = null;
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Decode ChangeKeyboardControlRequest">
        if ((valueMask & 1) != 0) {
            keyClickPercent = input.decodeINT8asInt();
        }
        if ((valueMask & 2) != 0) {
            bellPercent = input.decodeINT8asInt();
        }
        if ((valueMask & 4) != 0) {
            bellPitch = input.decodeINT16asInt();
        }
        if ((valueMask & 8) != 0) {
            bellDuration = input.decodeINT16asInt();
        }
        if ((valueMask & 16) != 0) {
            led = input.decodeCARD8asInt();
        }
        if ((valueMask & 32) != 0) {
            // Led-mode and auto-repeat-mode are decoded as enums of XBoolean and AutoRepeatMode,
            // so encode must use the same classes for the two streams to stay aligned.
            ledMode = input.decodeENUMasInt(XBoolean.class);
        }
        if ((valueMask & 64) != 0) {
            key = input.decodeCARD8asInt();
        }
        if ((valueMask & 128) != 0) {
            autoRepeatMode = input.decodeENUMasInt(AutoRepeatMode.class);
        }
        if ((valueMask & ~255) != 0) {
            pad = input.decodeLISTofINT32(RawChangeKeyboardControlRequest.getPadLength(length, valueMask));
        }
        // </editor-fold>
        RawChangeKeyboardControlRequest req = new RawChangeKeyboardControlRequest(clientCache.index, sequenceNumber, valueMask, keyClickPercent, bellPercent, bellPitch, bellDuration, led, ledMode, key, autoRepeatMode, pad);
        return new ChangeKeyboardControlRequestEnvelope(req);
    }

    public static void encode(RawChangeKeyboardControlRequest req, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
        // <editor-fold defaultstate="collapsed" desc="Encode padded length in 4-byte units.">
        int length = getSize(req) >> 2;
        // Shifting right by 2 divides the byte size by 4. With mask 0x03, the 16 bytes become a
        // length of 4, the same figure decode reads back.
        output.encodeLength(length);
        // </editor-fold>
        // ChangeKeyboardControlRequest.valueMask
        output.encodeCARD32asInt(req.valueMask);
        // <editor-fold defaultstate="collapsed" desc="Values selected by the value mask">
        if ((req.valueMask & 1) != 0) {
            output.encodeINT8asInt(req.keyClickPercent);
        }
        if ((req.valueMask & 2) != 0) {
            output.encodeINT8asInt(req.bellPercent);
        }
        if ((req.valueMask & 4) != 0) {
            output.encodeINT16asInt(req.bellPitch);
        }
        if ((req.valueMask & 8) != 0) {
            output.encodeINT16asInt(req.bellDuration);
        }
        if ((req.valueMask & 16) != 0) {
            output.encodeCARD8asInt(req.led);
        }
        if ((req.valueMask & 32) != 0) {
            output.encodeENUMasInt(req.ledMode, XBoolean.class);
        }
        if ((req.valueMask & 64) != 0) {
            output.encodeCARD8asInt(req.key);
        }
        if ((req.valueMask & 128) != 0) {
            output.encodeENUMasInt(req.autoRepeatMode, AutoRepeatMode.class);
        }
        // </editor-fold>
        // ChangeKeyboardControlRequest.pad
        if ((req.valueMask & ~255) != 0) {
            // The pad list is written without its own count, so decode depends on the length
            // written at the top to recover how many words to read.
            output.encodeLISTofINT32(req.pad);
        }
    }
    public final static IRequestFactory<RawChangeKeyboardControlRequest> factory = new IRequestFactory<RawChangeKeyboardControlRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.CHANGE_KEYBOARD_CONTROL;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean isSynchronous() {
            // ChangeKeyboardControl produces no reply, so the request is not treated as
            // synchronous.
            return false;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public ChangeKeyboardControlRequestEnvelope create(RawChangeKeyboardControlRequest request) {
            return new ChangeKeyboardControlRequestEnvelope(request);
        }

        @Override
        public ChangeKeyboardControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorData, int length, XByteBuffer input) throws ErrorException {
            // The header's data byte is unused for this request, so minorData is dropped and only
            // length is passed on.
            return ChangeKeyboardControlRequestEnvelope.readBody(clientIndex, sequenceNumber, length, input);
        }

        @Override
        public ChangeKeyboardControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueEntry, ForwarderClientState clientCache, XDecodeBuffer input) {
            return ChangeKeyboardControlRequestEnvelope.decode(sequenceNumber, queueEntry, clientCache, input);
        }

        @Override
        public RawChangeKeyboardControlRequest translate(RawChangeKeyboardControlRequest req, ITranslator trans) {
            // Copies every field into a new request under the translator's client index and
            // sequence number. The pad array is passed by reference, not copied.
            return new RawChangeKeyboardControlRequest(trans.getClientIndex(),
                    trans.getSequenceNumber(),
                    req.valueMask,
                    req.keyClickPercent,
                    req.bellPercent,
                    req.bellPitch,
                    req.bellDuration,
                    req.led,
                    req.ledMode,
                    req.key,
                    req.autoRepeatMode,
                    req.pad);
        }
    };

    public ChangeKeyboardControlRequestEnvelope(RawChangeKeyboardControlRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Excludes the 4 header bytes already written, so the buffer is asked only for room for
        // the mask and the values.
        final int remaining = getSize(request) - 4;
        XByteBuffer buffer = output.need(remaining);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encoder) {
        encode(request, clientCache, queueEntry, encoder);
    }
}
