/*
 * Converts a ChangeHosts request between a RawChangeHostsRequest and two wire forms. The plain X
 * byte layout is read by readBody and written by writeBody, after the caller has handled the
 * 4-byte header that carries the opcode, mode and length. A compressed form is handled by the
 * paired decode and encode methods over XDecodeBuffer and XEncodeBuffer. The static factory
 * exposes these methods through IRequestFactory so dispatch code can build envelopes by opcode,
 * and the instance methods forward to the static ones with the wrapped request. Each reader must
 * consume fields in exactly the order its matching writer emits them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeHostsRequest;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;
import com.meldavex.rx.xserver.dix.structures.ChangeHostAction;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ChangeHostsRequestEnvelope extends XRequestEnvelope<RawChangeHostsRequest> {

    /**
     * Counts the bytes of the whole plain request. The 8 covers the 4-byte header plus the family
     * byte, one pad byte and the 2-byte address length that writeBody emits; the address bytes and
     * the padding XByteBuffer.pad reports for that length are then added.
     */
    public static int getSize(RawChangeHostsRequest req) {
        int size = 8;
        // RawChangeHostsRequest.host.address
        size += req.host.address.length;
        // PAD
        size += XByteBuffer.pad(req.host.address.length);
        return size;
    }

    public static ChangeHostsRequestEnvelope create(int clientIndex, long sequenceNumber,
        byte mode, RawHOST host) {
        RawChangeHostsRequest req = new RawChangeHostsRequest( clientIndex, sequenceNumber,
            mode, host );
        return new ChangeHostsRequestEnvelope( req );
    }

    /**
     * The mode argument comes from the header's data byte, which the caller has already consumed,
     * so reading begins at the family byte. The length parameter is not consulted because addrLen
     * sizes the address array.
     */
    public static ChangeHostsRequestEnvelope readBody( int clientIndex, long sequenceNumber,
        byte mode, int length, XByteBuffer input )
        throws ErrorException {
        // ChangeHostsRequest.mode (already read)
        // ChangeHostsRequest.host.family
        int family = input.getCARD8asInt();
        // PAD
        input.skipPAD8( 1 );
        // ChangeHostsRequest.host.addrLen
        int addrLen = input.getCARD16();
        // ChangeHostsRequest.host.address
        byte[] address = new byte[addrLen];
        input.getLISTofINT8( address, true );
        RawHOST host = new RawHOST( family, addrLen, address );
        RawChangeHostsRequest req = new RawChangeHostsRequest( clientIndex, sequenceNumber,
            mode, host );
        return new ChangeHostsRequestEnvelope( req );
    }

    /**
     * Emits the body in the same order readBody reads it, and the header with opcode, mode and
     * length must already be in the buffer.
     */
    public static void writeBody( RawChangeHostsRequest req, XByteBuffer output ) {
        // ChangeHostsRequest.mode (already written)
        // ChangeHostsRequest.host.family
        output.putCARD8asInt( req.host.family );
        // PAD
        output.putPAD8( 1 );
        // ChangeHostsRequest.host.addrLen
        output.putCARD16( req.host.addrLen );
        // ChangeHostsRequest.host.address
        output.putLISTofINT8( req.host.address, true );
    }

    /**
     * Reads the compressed form, which, unlike the plain one, carries the mode itself and has no
     * pad byte. Mode and family go through enum decoding keyed by their enum classes, and addrLen
     * must come before the address because it sets how many bytes are read. The client index comes
     * from clientCache rather than from a parameter.
     */
    public static ChangeHostsRequestEnvelope decode( long sequenceNumber,
        SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input ) {
        byte mode = input.decodeENUMasByte( ChangeHostAction.class );
        int family = input.decodeENUMasInt( ProtocolFamilyEnum.class );
        int addrLen = input.decodeCARD16();
        byte[] address = input.decodeLISTofINT8( addrLen );
        RawHOST host = new RawHOST( family, addrLen, address );
        RawChangeHostsRequest req = new RawChangeHostsRequest( clientCache.index, sequenceNumber,
            mode, host );
        return new ChangeHostsRequestEnvelope( req );
    }

    /**
     * Must write fields in the order decode reads them: mode, family, address length, then
     * address.
     */
    public static void encode( RawChangeHostsRequest req, ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache, XEncodeBuffer output ) {
        // ChangeHostsRequest.mode
        output.encodeENUMasByte( req.mode, ChangeHostAction.class );
        // ChangeHostsRequest.host.family
        output.encodeENUMasInt( req.host.family, ProtocolFamilyEnum.class );
        // ChangeHostsRequest.host.addrLen
        output.encodeCARD16( req.host.addrLen );
        // ChangeHostsRequest.host.address
        output.encodeLISTofINT8( req.host.address );
    }
    public final static IRequestFactory<RawChangeHostsRequest> factory = new IRequestFactory<RawChangeHostsRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.CHANGE_HOSTS;
        }

        // ChangeHosts is a core request, so there is no minor opcode to report.
        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        // ChangeHosts produces no reply, so the request is not treated as synchronous.
        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public ChangeHostsRequestEnvelope create( RawChangeHostsRequest request ) {
            return new ChangeHostsRequestEnvelope( request );
        }

        @Override
        public ChangeHostsRequestEnvelope readBody( int clientIndex, long sequenceNumber, byte detail, int len, XByteBuffer input ) throws ErrorException {
            return ChangeHostsRequestEnvelope.readBody( clientIndex, sequenceNumber, detail, len, input );
        }

        @Override
        public ChangeHostsRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry queueEntry, ForwarderClientState clientCache, XDecodeBuffer input ) {
            return ChangeHostsRequestEnvelope.decode( sequenceNumber, queueEntry, clientCache, input );
        }

        @Override
        public RawChangeHostsRequest translate( RawChangeHostsRequest req, ITranslator trans ) {
            // Rebuilds the request for playback under the translator's client index and sequence
            // number, keeping the mode and reusing the same RawHOST object.
            return new RawChangeHostsRequest( trans.getClientIndex(), trans.getSequenceNumber(),
                req.mode, req.host );
        }
    };

    public ChangeHostsRequestEnvelope( RawChangeHostsRequest request ) {
        super( request );
    }

    @Override
    public int getSize() {
        return getSize( request );
    }

    @Override
    public void writeBody( OutputBuffer<XByteBuffer> output ) {
        // The caller has already written the 4 header bytes, so only the rest of getSize is
        // requested from the buffer before writeBody fills it.
        final int remaining = getSize( request ) - 4;
        XByteBuffer buffer = output.need( remaining );
        writeBody( request, buffer );
    }

    @Override
    public void encode( ForwarderClientState clientCache, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encoder ) {
        encode( request, clientCache, queueEntry, encoder );
    }
}
