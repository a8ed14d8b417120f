/*
 * Models the XInput2 SelectEvents request: a window plus a list of per-device event masks, each
 * mask a deviceID, a length in 4-byte units and the mask bytes. The static factory sends body
 * reading, xcomp decoding and replay translation to the static methods here. Each of them produces
 * a RawXInput2SelectEventsRequest inside a new envelope. The instance getSize, writeBody and
 * encode act on the wrapped request. On the wire the body is window, count, two pad bytes, then
 * the masks. The xcomp form drops the padding and stores the window in 29 or 32 bits after a
 * one-bit flag. Encode and decode must therefore walk the fields in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_EVENT_MASK;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2SelectEventsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2SelectEventsRequestEnvelope extends XRequestEnvelope<RawXInput2SelectEventsRequest> {

    public static final IRequestFactory<RawXInput2SelectEventsRequest> factory = new IRequestFactory<RawXInput2SelectEventsRequest>() {
        @Override
        public boolean isSynchronous() {
            // Unlike QueryVersion, the factory reports this request as not synchronous.
            return false;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public RawXInput2SelectEventsRequest translate(final RawXInput2SelectEventsRequest request, final ITranslator translator) {

            // Only the window XID is remapped for replay. The translated request keeps the count
            // and the very same deviceMasks array reference.
            final int xid = translator.translateXID(request.window.xid);
            final RawWINDOW window = new RawWINDOW(xid);

            return new RawXInput2SelectEventsRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                    window, request.numDeviceMasks, request.deviceMasks);
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2SelectEvents;
        }

        @Override
        public XInput2SelectEventsRequestEnvelope create(final RawXInput2SelectEventsRequest request) {
            return new XInput2SelectEventsRequestEnvelope(request);
        }

        @Override
        public XInput2SelectEventsRequestEnvelope readBody(final int clientIndex,
                                                           final long sequenceNumber, final byte detail, final int length,
                                                           final XByteBuffer buffer) throws ErrorException {
            // The request length is passed on so readBody can limit how many mask entries it
            // allocates.
            return XInput2SelectEventsRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public XInput2SelectEventsRequestEnvelope decode(final long sequenceNumber,
                                                         final SequenceNumberQueueEntry requestCache,
                                                         final ForwarderClientState clientCache,
                                                         final com.meldavex.rx.compressor.jdxpc.XDecodeBuffer buffer) {
            return XInput2SelectEventsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
    };

    public static int getSize(final RawXInput2SelectEventsRequest request) {

        // Twelve covers the 4-byte request header, the 4-byte window, the 2-byte count and two pad
        // bytes. Each mask then adds 4 bytes for deviceID and maskLen. For example, two masks of 4
        // bytes each give 12 + 8 + 4 + 4 = 28 bytes, plus whatever XByteBuffer.pad returns for
        // each length.
        int size = 12;
        size = size + 4 * request.deviceMasks.length;

        // Sizes are taken from the actual mask byte arrays, not from maskLen or numDeviceMasks, so
        // getSize matches what writeBody writes.
        for (RawXI_EVENT_MASK element : request.deviceMasks) {
            size = size + element.mask.mask.length;
            size = size + XByteBuffer.pad(element.mask.mask.length);
        }

        return size;

    }

    public static XInput2SelectEventsRequestEnvelope create(final int clientIndex, final long sequenceNumber,
                                                  final RawWINDOW window, final int numDeviceMasks, final RawXI_EVENT_MASK[] deviceMasks) {
        RawXInput2SelectEventsRequest request = new RawXInput2SelectEventsRequest(clientIndex, sequenceNumber,
                window, numDeviceMasks, deviceMasks);

        return new XInput2SelectEventsRequestEnvelope(request);
    }

    public static XInput2SelectEventsRequestEnvelope readBody(final int clientIndex,
                                                   final long sequenceNumber, final int length,
                                                   final XByteBuffer buffer) throws ErrorException {

        // The reading order is window, count, then two pad bytes, and it matches writeBody.
        int xid = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(xid);

        int numDeviceMasks = buffer.getCARD16();
        buffer.skipPAD8(2);

        // Never allocate more entries than the request length can hold
        RawXI_EVENT_MASK[] deviceMasks = new RawXI_EVENT_MASK[(int) Math.min(numDeviceMasks & 0xffffffffL, 1L + length)];

        // Each pass reads one device entry: a CARD16 deviceID, a CARD16 maskLen, then 4 * maskLen
        // mask bytes.
        for (int i = 0; i < deviceMasks.length; i++) {
            final int deviceID1 = buffer.getCARD16();
            RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceID1);
            int maskLen = buffer.getCARD16();

            int pMaskLen = maskLen;

            // maskLen counts 4-byte units, so a maskLen of 2 reads 8 mask bytes. A maskLen of 0
            // gives an empty mask.
            byte[] mask1 = new byte[4 * pMaskLen];
            buffer.getLISTofINT8(mask1, true);
            RawSETofNUMBER_MASK mask = new RawSETofNUMBER_MASK(pMaskLen, mask1);

            // maskLen is stored both in the event mask and in the set, so writeBody and encode can
            // emit it without recomputing it.
            deviceMasks[i] = new RawXI_EVENT_MASK(deviceID, maskLen, mask);
        }

        RawXInput2SelectEventsRequest request = new RawXInput2SelectEventsRequest(clientIndex, sequenceNumber,
                window, numDeviceMasks, deviceMasks);

        return new XInput2SelectEventsRequestEnvelope(request);
    }

    /**
     * Write a XInput2SelectEventsRequest to buffer
     * 
     * @param request
     *            XInput2SelectEventsRequest to be written
     * @param buffer
     *            the XByteBuffer the request will be written to
     */
    public static void writeBody(final RawXInput2SelectEventsRequest request, final XByteBuffer buffer) {

        // The header count is written from numDeviceMasks, while the loop below runs over
        // deviceMasks.length, so a reader sees a count that only lines up if the two are equal.
        buffer.putCARD32asInt(request.window.xid);
        buffer.putCARD16(request.numDeviceMasks);
        buffer.putPAD8(2);

        // Each entry is written as deviceID, maskLen, then the raw mask bytes, which is the same
        // order readBody uses.
        for (int i = 0; i < request.deviceMasks.length; i++) {
            buffer.putCARD16(request.deviceMasks[i].deviceID.deviceID);
            buffer.putCARD16(request.deviceMasks[i].maskLen);
            buffer.putLISTofINT8(request.deviceMasks[i].mask.mask, true);
        }
    }

    /**
     * Decodes an XInput2SelectEvents Request as sent in the xcomp stream
     *
     * @param sequenceNumber
     * @param requestCache
     * @param clientCache
     * @param buffer
     * @return
     */
    public static XInput2SelectEventsRequestEnvelope decode(final long sequenceNumber,
                                                            final SequenceNumberQueueEntry requestCache,
                                                            final ForwarderClientState clientCache,
                                                            final com.meldavex.rx.compressor.jdxpc.XDecodeBuffer buffer) {

        int xid = 0;

        // A flag bit written by encode chooses the window width: 1 means a full 32-bit XID, 0
        // means one whose top three bits are clear, sent in 29 bits.
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) ;
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }

        RawWINDOW window = new RawWINDOW(xid);

        int numDeviceMasks = buffer.decodeCARD16();

        // The array size is the decoded count, and the loop reads exactly that many entries,
        // mirroring the loop in encode.
        RawXI_EVENT_MASK[] deviceMasks = new RawXI_EVENT_MASK[numDeviceMasks];

        for (int i = 0; i < deviceMasks.length; i++) {
            final int deviceID1 = buffer.decodeCARD16();
            RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceID1);
            int maskLen = buffer.decodeCARD16();

            int pMaskLen = maskLen;

            // Exactly 4 * maskLen bytes are read back, so encode depends on each mask array
            // holding that many bytes for the rest of the stream to stay aligned.
            byte[] mask1 = buffer.decodeLISTofINT8(4 * pMaskLen);
            RawSETofNUMBER_MASK mask = new RawSETofNUMBER_MASK(pMaskLen, mask1);

            deviceMasks[i] = new RawXI_EVENT_MASK(deviceID, maskLen, mask);
        }

        // The xcomp stream carries no client index, so it is taken from clientCache.index.
        RawXInput2SelectEventsRequest request = new RawXInput2SelectEventsRequest(clientCache.index, sequenceNumber,
                window, numDeviceMasks, deviceMasks);

        return new XInput2SelectEventsRequestEnvelope(request);
    }

    public static void encode(final RawXInput2SelectEventsRequest request, final ForwarderClientState clientCache,
                       final SequenceNumberQueueEntry requestCache, final com.meldavex.rx.compressor.jdxpc.XEncodeBuffer buffer) {

        //Encode window
        if ((request.window.xid & 0xE0000000) != 0) {
            // Any bit set in the top three (for example xid 0x20000000) forces the 32-bit form. An
            // xid such as 0x00400001 fits in 29 bits and saves three bits.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }

        //Encode numDeviceMasks
        buffer.encodeCARD16(request.numDeviceMasks);

        // The loop runs deviceMasks.length times while decode loops numDeviceMasks times, so the
        // two must be equal for the decoder to stay in step.
        for (int i = 0; i < request.deviceMasks.length; i++) {
            buffer.encodeCARD16(request.deviceMasks[i].deviceID.deviceID);
            buffer.encodeCARD16(request.deviceMasks[i].maskLen);
            // No pad bytes are encoded; decode derives the byte count from the maskLen written
            // just before.
            buffer.encodeLISTofINT8(request.deviceMasks[i].mask.mask);
        }
    }

    public XInput2SelectEventsRequestEnvelope(final RawXInput2SelectEventsRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // Delegates to the static getSize, so the reported size always reflects the current mask
        // arrays.
        return getSize(request);
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // getSize includes the 4-byte request header, which this body write does not produce, so
        // the reservation is four bytes smaller.
        int size = getSize(request);
        size = size - 4;

        final XByteBuffer buffer = output.need(size);

        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                       final com.meldavex.rx.compressor.jdxpc.XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
