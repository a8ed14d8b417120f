/*
 * Converts one Render CreateSolidFill request, a picture ID plus one 16-bit-per-channel color,
 * between its raw object, the byte layout on an XByteBuffer, and a bit-level compressed stream.
 * The shared factory sends each input path to readBody, decode or create, and the instance methods
 * call back into the static writeBody and encode. Because the body has a fixed size of 12 bytes,
 * the size calculations here are constants.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateSolidFillRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RenderCreateSolidFillRequestEnvelope extends XRequestEnvelope<RawRenderCreateSolidFillRequest> {

    /**
     * Registers the request under the Render major opcode and the CreateSolidFill minor code. It
     * is sequenced but not synchronous.
     */
    static public final IRequestFactory<RawRenderCreateSolidFillRequest> factory = new IRequestFactory<RawRenderCreateSolidFillRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode() {
            return RenderOpCode.CreateSolidFill;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public RenderCreateSolidFillRequestEnvelope create(
                RawRenderCreateSolidFillRequest request) {

            return new RenderCreateSolidFillRequestEnvelope(request);
        }

        @Override
        public RenderCreateSolidFillRequestEnvelope readBody(int clientIndex,
                long seqNum, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            // The detail byte and length are not passed on, because the body always has the same
            // fixed layout.
            return RenderCreateSolidFillRequestEnvelope.readBody(clientIndex, seqNum, buffer);
        }

        @Override
        public RenderCreateSolidFillRequestEnvelope decode(long sequenceNumber,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return RenderCreateSolidFillRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRenderCreateSolidFillRequest translate(
                RawRenderCreateSolidFillRequest request, ITranslator translator) {

            // Only the picture ID is remapped through translateXID. The color object is passed on
            // as is, with the translator's client index and sequence number.
            int pid = translator.translateXID(request.pid.value);
            RawPICTURE newPid = new RawPICTURE(pid);

            return new RawRenderCreateSolidFillRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    newPid,
                    request.color);

        }

    };

    // Used to create this.
    static public RenderCreateSolidFillRequestEnvelope create(int client,
                                                       long sequenceNumber,
                                                       RawPICTURE pid,
                                                       RawCOLOR pColor) {

        // Builds an envelope directly from field values, with no buffer involved.
        RawRenderCreateSolidFillRequest request = new RawRenderCreateSolidFillRequest(client, sequenceNumber, pid, pColor);
        return new RenderCreateSolidFillRequestEnvelope(request);
    }

    /*
     * Request layout
     * Format Byte Offset Field
     *    L     4         pid
     *    W     8         red
     *    W     10        green
     *    W     12        blue
     *    W     14        alpha
     */
    static public RenderCreateSolidFillRequestEnvelope readBody(
                       int clientIndex,
                       long sequenceNumber,
                       XByteBuffer buffer) throws ErrorException {

        // Reads the picture as CARD32 and then the channels as CARD16 in the order red, green,
        // blue, alpha, which is the order writeBody emits them.
        int intPid = buffer.getCARD32asInt();
        RawPICTURE pid = new RawPICTURE(intPid);

        int red = buffer.getCARD16();
        int green = buffer.getCARD16();
        int blue = buffer.getCARD16();
        int alpha = buffer.getCARD16();
        RawCOLOR pColor = new RawCOLOR(red, green, blue, alpha);

        RawRenderCreateSolidFillRequest request = new RawRenderCreateSolidFillRequest(clientIndex, sequenceNumber, pid, pColor);

        return new RenderCreateSolidFillRequestEnvelope(request);

    }

    /*
     * Request layout
     * Format Byte Offset Field
     *    L     4         pid
     *    W     8         red
     *    W     10        green
     *    W     12        blue
     *    W     14        alpha
     */
    static public void writeBody(RawRenderCreateSolidFillRequest request, XByteBuffer buffer) {
        // The fields are written in the same order readBody reads them, which is 4 + 4 * 2 = 12
        // body bytes.
        buffer.putCARD32asInt(request.pid.value);
        buffer.putCARD16(request.color.red);
        buffer.putCARD16(request.color.green);
        buffer.putCARD16(request.color.blue);
        buffer.putCARD16(request.color.alpha);
    }

    static public RenderCreateSolidFillRequestEnvelope decode(
            long sequenceNumber, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // The one-bit flag selects a 32-bit or a 29-bit picture ID. It must agree with the test in
        // encode.
        int encodedVal = buffer.readLowOrderNBits(1);
        int intPid = encodedVal == 1 ? buffer.decodeCARD32asInt(32)
                : buffer.decodeCARD32asInt(3 * 8 + 5);
        RawPICTURE pid = new RawPICTURE(intPid);

        int red = buffer.decodeCARD16();
        int green = buffer.decodeCARD16();
        int blue = buffer.decodeCARD16();
        int alpha = buffer.decodeCARD16();
        RawCOLOR pColor = new RawCOLOR(red, green, blue, alpha);

        // The client index is taken from the forwarder client state, because the compressed stream
        // does not carry it.
        RawRenderCreateSolidFillRequest rawRequest = new RawRenderCreateSolidFillRequest(
                clientCache.index, sequenceNumber, pid, pColor);

        return new RenderCreateSolidFillRequestEnvelope(rawRequest);

    }

    static public void encode(RawRenderCreateSolidFillRequest request,
            ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer) {

        // The 32-bit form is used only when one of the top three bits is set. For example,
        // 0x1FFFFFFF still fits in 29 bits, while 0x20000000 does not.
        if ((request.pid.value & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.pid.value, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.pid.value, 3 * 8 + 5);
        }

        buffer.encodeCARD16(request.color.red);
        buffer.encodeCARD16(request.color.green);
        buffer.encodeCARD16(request.color.blue);
        buffer.encodeCARD16(request.color.alpha);

    }

    public RenderCreateSolidFillRequestEnvelope(RawRenderCreateSolidFillRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // A 4-byte header plus a 4-byte picture plus four 2-byte channels gives 16 bytes.
        return 4 + 4 + 2 + 2 + 2 + 2;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {

        final int BODY_SIZE = 4 + 2 + 2 + 2 + 2;

        // Space is requested only for the 12 body bytes, because the header is excluded here just
        // as in the size returned by getSize.
        XByteBuffer buffer = output.need(BODY_SIZE);

        writeBody(request, buffer);

    }

    @Override
    public void encode(ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
