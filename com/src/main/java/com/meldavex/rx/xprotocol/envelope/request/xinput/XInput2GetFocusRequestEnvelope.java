/*
 * Carries an XInput2 GetFocus request, whose only field is a 16-bit device ID, between its wire
 * form, the compressed forwarder stream and playback. readBody and writeBody handle the plain
 * 4-byte body, and decode and encode handle the compressed form. The factory bundles these static
 * methods with the XINPUT major and XInput2GetFocus minor opcodes behind IRequestFactory. Every
 * route ends in the same constructor wrapping a RawXInput2GetFocusRequest, so the client index and
 * sequence number always come from the caller or the translator, never from the body.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GetFocusRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2GetFocusRequestEnvelope extends XRequestEnvelope<RawXInput2GetFocusRequest> {

    /**
     * Stateless shared instance. Its readBody ignores brEvent and brEventLen, since this body has
     * a fixed layout that needs neither.
     */
    public static final IRequestFactory<RawXInput2GetFocusRequest> factory =
            new IRequestFactory<RawXInput2GetFocusRequest>() {
                @Override public OpCode getMajorOpCode() { return OpCode.XINPUT; }

                @Override public Enum getMinorOpCode() { return XInputOpCode.XInput2GetFocus; }

                @Override public boolean hasSequenceNumber() { return true; }

                @Override public boolean isSynchronous() { return true; }

                @Override
                public XInput2GetFocusRequestEnvelope create(RawXInput2GetFocusRequest request) {
                    return new XInput2GetFocusRequestEnvelope(request);
                }

                @Override
                public XInput2GetFocusRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte brEvent,
                                                               int brEventLen, XByteBuffer buffer)
                        throws ErrorException {
                    return XInput2GetFocusRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
                }

                @Override
                public XInput2GetFocusRequestEnvelope decode(long sequenceNumber,
                                                             SequenceNumberQueueEntry requestCache,
                                                             ForwarderClientState clientCache, XDecodeBuffer buffer) {
                    return XInput2GetFocusRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
                }


                @Override
                public RawXInput2GetFocusRequest translate(RawXInput2GetFocusRequest request, ITranslator translator) {
                    return new RawXInput2GetFocusRequest(translator.getClientIndex(),
                                                         translator.getSequenceNumber(), request.deviceID);
                }
            };

    public static XInput2GetFocusRequestEnvelope create(int cliendIndex, long sequenceNumber, int deviceID) {
        final RawXInput2GetFocusRequest request = new RawXInput2GetFocusRequest(cliendIndex, sequenceNumber, deviceID);
        return new XInput2GetFocusRequestEnvelope(request);
    }

    /**
     * Reads the body that follows the header: a CARD16 device ID, then two pad bytes. The pad
     * bytes are skipped so the buffer advances by exactly BODY_SIZE and stops at the next request.
     */
    public static XInput2GetFocusRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
            throws ErrorException {
        final int deviceID = buffer.getCARD16();
        buffer.skipPAD8(2);
        final RawXInput2GetFocusRequest request = new RawXInput2GetFocusRequest(clientIndex, sequenceNumber, deviceID);
        return new XInput2GetFocusRequestEnvelope(request);
    }

    /**
     * Mirror of readBody: the device ID and then two pad bytes, giving exactly BODY_SIZE = 4
     * bytes.
     */
    public static void writeBody(RawXInput2GetFocusRequest request, XByteBuffer buffer) {
        buffer.putCARD16(request.deviceID);
        buffer.putPAD8(2);
    }

    /**
     * Must read fields in the same order and form as encode writes them. The client index comes
     * from clientCache rather than from the stream, and requestCache is not consulted.
     */
    public static XInput2GetFocusRequestEnvelope decode(long sequenceNumber,
                                                        SequenceNumberQueueEntry requestCache,
                                                        ForwarderClientState clientCache, XDecodeBuffer buffer) {
        final int deviceID = buffer.decodeCARD16();
        final RawXInput2GetFocusRequest request = new RawXInput2GetFocusRequest(clientCache.index, sequenceNumber,
                                                                                deviceID);
        return new XInput2GetFocusRequestEnvelope(request);
    }

    /**
     * Only the device ID is encoded. The two pad bytes carry no data, so the compressed form omits
     * them and decode does not expect them.
     */
    public static void encode(RawXInput2GetFocusRequest request,
                              ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer) {
        buffer.encodeCARD16(request.deviceID);
    }

    /**
     * 2 bytes of device ID plus 2 pad bytes. This must match what readBody consumes and what
     * writeBody emits.
     */
    static final int BODY_SIZE = 4;

    public XInput2GetFocusRequestEnvelope(RawXInput2GetFocusRequest request) { super(request); }

    /**
     * Agrees with the factory's isSynchronous, so the answer is the same whether it is asked of
     * the factory or of an envelope.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Total request length in bytes: the 4-byte X request header plus BODY_SIZE, 4 + 4 = 8.
     */
    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly BODY_SIZE bytes, which the static writeBody fills completely.
        final XByteBuffer buffer = out.need(BODY_SIZE);
        writeBody(request, buffer);
    }

    /**
     * Delegates to the static encode with this envelope's request, so the instance path and the
     * factory path write the same compressed bytes.
     */
    @Override
    public void encode(ForwarderClientState cache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, cache, requestCache, buffer);
    }
}
