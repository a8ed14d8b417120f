/*
 * Wraps a stop-servers pseudo request that carries no data, giving it a plain wire codec, a
 * compressed codec and a static factory entry under the PSEUDO_REQUEST major opcode. Each instance
 * method forwards this.request to its static twin. Every read, write, decode and encode path is a
 * no-op on its buffer, so the only state involved is the empty request object itself.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawStopServersRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class StopServersRequestEnvelope extends XRequestEnvelope<RawStopServersRequest> {

    public static StopServersRequestEnvelope create() {
        RawStopServersRequest request = new RawStopServersRequest();
        return new StopServersRequestEnvelope(request);
    }

    /**
     * Leaves the buffer position untouched, because the request has no body fields; the buffer is
     * accepted only to match the shape the factory calls.
     */
    public static StopServersRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
        RawStopServersRequest request = new RawStopServersRequest();
        return new StopServersRequestEnvelope(request);
    }

    /**
     * Writes no bytes, consistent with readBody consuming none and with need(0) in the instance
     * writeBody.
     */
    public static void writeBody(RawStopServersRequest request, XByteBuffer buffer) {
    }

    /**
     * Consumes no compressed data and does not touch the client cache, mirroring encode, which
     * emits nothing.
     */
    public static StopServersRequestEnvelope decode(ForwarderClientState clientCache,
                                                    XDecodeBuffer buffer) {
        RawStopServersRequest request = new RawStopServersRequest();
        return new StopServersRequestEnvelope(request);
    }

    /**
     * A no-op encoder; any bits written here would also need matching reads in decode, or the
     * stream would fall out of sync.
     */
    public static void encode(RawStopServersRequest request,
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer) {
    }

    public StopServersRequestEnvelope(RawStopServersRequest request) {
        super(request);
    }

    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * The size is fixed at 4 bytes, all outside the body, so the body length that getSize() - 4
     * gives is zero.
     */
    public int getSize() {
        int size = 4;
        return size;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks for zero bytes of body space and then calls the static writer, which adds nothing.
        XByteBuffer buffer = output.need(0);
        writeBody(this.request, buffer);
    }

    public void encode(ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }

    /**
     * Registers this request by its major and minor opcodes and reports it as neither sequenced
     * nor synchronous. Its readBody and decode drop all their context arguments apart from the
     * buffer and the client cache, and both ignore even those.
     */
    public static final IRequestFactory<RawStopServersRequest> factory = new IRequestFactory<RawStopServersRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOStopServers;
        }

        public boolean hasSequenceNumber() {
            return false;
        }

        public boolean isSynchronous() {
            return false;
        }

        public StopServersRequestEnvelope create(RawStopServersRequest request) {
            return new StopServersRequestEnvelope(request);
        }

        public StopServersRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
                                                   int length,
                                                   XByteBuffer buffer)
                throws ErrorException {
            return StopServersRequestEnvelope.readBody(buffer);
        }

        public StopServersRequestEnvelope decode(long sequenceNumber,
                                                 SequenceNumberQueueEntry requestCache,
                                                 ForwarderClientState clientCache,
                                                 XDecodeBuffer buffer) {
            return StopServersRequestEnvelope.decode(clientCache, buffer);
        }

        // Passes the request through as the same object, because no resource IDs need mapping.
        public RawStopServersRequest translate(RawStopServersRequest request, ITranslator translator) {
            return request;
        }
    };
}
