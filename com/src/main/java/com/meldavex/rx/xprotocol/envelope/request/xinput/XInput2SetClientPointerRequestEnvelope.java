/*
 * Models the XInput2 SetClientPointer request, which names a window and a device ID. It converts
 * the request between the raw X wire body, the compressed xcomp stream and a translated copy for
 * replay. The static factory hands reading, decoding and translation to the static methods here,
 * and each builds a RawXInput2SetClientPointerRequest inside a new envelope. The instance
 * writeBody and encode pass the wrapped request to the static writers. On the wire the body is
 * window, deviceID and two pad bytes. The xcomp form drops the padding and stores the window after
 * a one-bit width flag, so encode and decode must keep the same field order.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2SetClientPointerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2SetClientPointerRequestEnvelope extends XRequestEnvelope<RawXInput2SetClientPointerRequest> {

    public static final IRequestFactory<RawXInput2SetClientPointerRequest> factory = new IRequestFactory<RawXInput2SetClientPointerRequest>() {
        @Override
        public boolean isSynchronous() {
            // The factory reports this request as not synchronous.
            return false;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2SetClientPointer;
        }

        @Override
        public XInput2SetClientPointerRequestEnvelope create(final RawXInput2SetClientPointerRequest request) {
            return new XInput2SetClientPointerRequestEnvelope(request);
        }

        @Override
        public RawXInput2SetClientPointerRequest translate(final RawXInput2SetClientPointerRequest request, final ITranslator translator) {

            // Only the window XID is remapped. The device ID is copied as is, and the client index
            // and sequence number come from the translator.
            final int xid = translator.translateXID(request.window.xid);
            final RawWINDOW window = new RawWINDOW(xid);

            return new RawXInput2SetClientPointerRequest(translator.getClientIndex(), translator.getSequenceNumber(), window, request.deviceID);
        }

        @Override
        public XInput2SetClientPointerRequestEnvelope readBody(final int clientIndex,
                                                                        final long sequenceNumber, final byte detail, final int length,
                                                                        final XByteBuffer buffer) throws ErrorException {
            // The body has a fixed size of eight bytes, so the detail byte and the length are not
            // used.
            return XInput2SetClientPointerRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInput2SetClientPointerRequestEnvelope decode(final long sequenceNumber,
                                                             final SequenceNumberQueueEntry requestCache,
                                                             final ForwarderClientState clientCache,
                                                             final com.meldavex.rx.compressor.jdxpc.XDecodeBuffer buffer) {
            return XInput2SetClientPointerRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
    };

    /**
     * Static that builds XInput2SetClientPointerRequest objects.
     * 
     * @param clientIndex
     * @param sequenceNumber
     * @param window
     * @param deviceID
     * @return
     */
    static public XInput2SetClientPointerRequestEnvelope create(final int clientIndex, final long sequenceNumber, final RawWINDOW window,
            final int deviceID) {

        // Builds the envelope straight from field values, without reading any buffer.
        RawXInput2SetClientPointerRequest request = new RawXInput2SetClientPointerRequest(clientIndex, sequenceNumber, window, deviceID);

        return new XInput2SetClientPointerRequestEnvelope(request);
    }

    /**
     * Read a XInput2SetClientPointerRequest object from buffer.
     *
     * @param clientIndex
     * @param sequenceNumber
     * @param buffer
     *            Buffer to read from
     * @return Next XInput2SetClientPointerRequest on buffer
     */
    public static XInput2SetClientPointerRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer)
            throws ErrorException {

        // Reads in the same order writeBody writes: a 4-byte window, then a 2-byte deviceID.
        int xid = buffer.getCARD32asInt();

        RawWINDOW window = new RawWINDOW(xid);
        int deviceID = buffer.getCARD16();

        // The two pad bytes must be consumed so the buffer ends exactly at the end of this
        // eight-byte body.
        buffer.skipPAD8(2);

        final RawXInput2SetClientPointerRequest request = new RawXInput2SetClientPointerRequest(clientIndex, sequenceNumber, window, deviceID);

        return new XInput2SetClientPointerRequestEnvelope(request);
    }

    /**
     * Write a XInput2SetClientPointerRequest to buffer
     * 
     * @param request
     *            XInput2SetClientPointerRequest to be written
     * @param buffer
     *            the XByteBuffer the request will be written to
     */
    public static void writeBody(final RawXInput2SetClientPointerRequest request, final XByteBuffer buffer) {

        // Writes exactly eight bytes, which is the amount the instance writeBody reserves with
        // output.need(8).
        buffer.putCARD32asInt(request.window.xid);
        buffer.putCARD16(request.deviceID);
        buffer.putPAD8(2);
    }


    /**
     * Decodes an XInput2SetClientPointer Request as sent in the xcomp stream
     *
     * @param sequenceNumber
     * @param requestCache
     * @param clientCache
     * @param buffer
     * @return
     */
    public static XInput2SetClientPointerRequestEnvelope decode(final long sequenceNumber,
                                                                final SequenceNumberQueueEntry requestCache,
                                                                final ForwarderClientState clientCache,
                                                                final com.meldavex.rx.compressor.jdxpc.XDecodeBuffer buffer) {

        int xid = 0;

        //decode window
        if (buffer.readLowOrderNBits(1) == 1) {
            // A flag bit of 1 means encode sent the full 32-bit XID. A 0 means the top three bits
            // were clear and only 29 bits were sent.
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }

        final RawWINDOW window = new RawWINDOW(xid);

        // The xcomp stream holds no pad bytes, so the deviceID follows the window directly.
        int deviceID = buffer.decodeCARD16();


        // The client index comes from clientCache.index, because the stream does not carry one.
        final RawXInput2SetClientPointerRequest request = new RawXInput2SetClientPointerRequest(clientCache.index, sequenceNumber, window, deviceID);

        return new XInput2SetClientPointerRequestEnvelope(request);
    }

    public static void encode(final RawXInput2SetClientPointerRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final com.meldavex.rx.compressor.jdxpc.XEncodeBuffer buffer) {
        //Encode window
        if ((request.window.xid & 0xE0000000) != 0) {
            // The same width rule as decode applies: xid 0x20000000 has a top bit set and takes
            // the 32-bit path, while 0x00400001 fits in 29 bits.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            // The flag bit must be written before the window value, because decode reads the flag
            // first to choose the width.
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }

        //Encode deviceID
        buffer.encodeCARD16(request.deviceID);

    }


    public XInput2SetClientPointerRequestEnvelope(final RawXInput2SetClientPointerRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // Twelve bytes is the 4-byte request header, the 4-byte window, the 2-byte deviceID and
        // two pad bytes.
        return 12;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {

        // The reservation leaves out the 4-byte header counted in getSize, which is why it is
        // eight rather than twelve.
        final XByteBuffer buffer = output.need(8);

        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final com.meldavex.rx.compressor.jdxpc.XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
