/*
 * Converts a Render QueryFilters reply between its in-memory form and two byte forms. readBody and
 * writeBody handle the uncompressed reply layout in an XByteBuffer, while decode and encode handle
 * the compressed stream through XDecodeBuffer and XEncodeBuffer. The static factory ties the
 * RENDER major opcode and the QueryFilters minor opcode to these methods. The instance methods
 * forward to the static ones using the wrapped response. Each reader must take fields in exactly
 * the order its partner writes them.
 */
package com.meldavex.rx.xprotocol.envelope.reply.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryFiltersReply;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;

public final class RenderQueryFiltersReplyEnvelope extends XReplyEnvelope<RawRenderQueryFiltersReply> {
    public static final IReplyFactory<RawRenderQueryFiltersReply> factory = new IReplyFactory<RawRenderQueryFiltersReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode() {
            return RenderOpCode.QueryFilters;
        }

        @Override
        public RenderQueryFiltersReplyEnvelope create(int server, RawRenderQueryFiltersReply response) {
            return new RenderQueryFiltersReplyEnvelope(response, server);
        }

        @Override
        public RenderQueryFiltersReplyEnvelope readBody(int server, int clientId, byte detail, long sequenceNumber, int length, XByteBuffer buf) {
            return RenderQueryFiltersReplyEnvelope.readBody(server, clientId, sequenceNumber, length, buf);
        }

        @Override
        public RenderQueryFiltersReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer buf) {
            return RenderQueryFiltersReplyEnvelope.decode(server, request, clientCache, buf);
        }
    };

    /**
     * Gives the total reply length in bytes. It adds the fixed 32-byte header, 2 bytes per alias
     * offset, whatever XByteBuffer.pad returns for that offset length, and the byte size that
     * names reports for itself. For 3 aliases the offsets contribute 6 bytes plus pad(6). The
     * result must match what writeBody emits, since the instance writeBody requests getSize() - 8
     * bytes.
     */
    public static int getSize(RawRenderQueryFiltersReply response) {
        int headerSize = 32;
        int bodySize = XByteBuffer.pad(2 * response.aliasOfs.length);
        bodySize += 2 * response.aliasOfs.length;
        bodySize += response.names.getSize();
        return headerSize + bodySize;
    }

    public static RenderQueryFiltersReplyEnvelope create(int server, int clientId, long sequenceNumber, int nAliases, int nFilters, short[] aliasOfs, RawLISTofSTR names) {
        RawRenderQueryFiltersReply response = new RawRenderQueryFiltersReply(clientId, sequenceNumber, nAliases, nFilters, aliasOfs, names);
        return new RenderQueryFiltersReplyEnvelope(response, server);
    }

    public static RenderQueryFiltersReplyEnvelope readBody(int server, int clientId, long sequenceNumber, int length, XByteBuffer buf) {
        // Reading starts after the first 8 header bytes; the two 4-byte counts plus 16 pad bytes
        // fill out the 32-byte fixed part.
        int nAliases = buf.getCARD32asInt();
        int nFilters = buf.getCARD32asInt();
        // Rejects bad counts before any array is allocated. A CARD32 above Integer.MAX_VALUE reads
        // as negative. Each alias takes 2 bytes and each filter string takes at least its 1-byte
        // length prefix, so the total cannot exceed the 4*length bytes the header announces. With
        // length 3 (12 bytes), 5 aliases and 3 filters need at least 13 bytes and throw. The long
        // arithmetic and unsigned mask keep large values from overflowing.
        if (nAliases < 0 || nFilters < 0
                || 2L * nAliases + nFilters > 4L * (length & 0xFFFFFFFFL)) {
            throw new BufferUnderflowException();
        }
        // pad
        buf.skipPAD8(16);
        // aliasofs
        short[] aliasOfs = new short[nAliases];
        // The flag matches the one writeBody passes to putLISTofINT16, so both directions treat
        // the list the same way.
        buf.getLISTofINT16(aliasOfs, true);
        // names
        RawLISTofSTR names = buf.getLISTofSTR(nFilters);

        // construct reply
        RawRenderQueryFiltersReply reply = new RawRenderQueryFiltersReply(
                clientId,
                sequenceNumber,
                nAliases,
                nFilters,
                aliasOfs,
                names
        );

        return new RenderQueryFiltersReplyEnvelope(reply, server);
    }

    public static void writeBody(RawRenderQueryFiltersReply response, XByteBuffer buf) {
        buf.putCARD32asInt(response.nAliases);
        buf.putCARD32asInt(response.nFilters);
        buf.putPAD8(16);
        buf.putLISTofINT16(response.aliasOfs, true);
        buf.putLISTofSTR(response.names);
    }

    public static RenderQueryFiltersReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer buf) {
        // The compressed form carries only the two counts and the two lists, with no pad bytes.
        // The client id and sequence number are rebuilt from clientCache.index and the pending
        // request rather than read from the stream.
        int nAliases = buf.decodeCARD32asInt();
        int nFilters = buf.decodeCARD32asInt();
        // aliasofs
        short[] aliasOfs = buf.decodeLISTofINT16(nAliases);
        // names
        RawLISTofSTR names = buf.decodeLISTofSTR(nFilters);

        // reply
        RawRenderQueryFiltersReply reply = new RawRenderQueryFiltersReply(
                clientCache.index,
                request.sequenceNumber,
                nAliases,
                nFilters,
                aliasOfs,
                names
        );

        return new RenderQueryFiltersReplyEnvelope(reply, server);
    }

    /**
     * Writes the same four items in the same order decode reads them; request and clientCache are
     * not consulted here.
     */
    public static void encode(RawRenderQueryFiltersReply response, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer buf) {
        buf.encodeCARD32asInt(response.nAliases);
        buf.encodeCARD32asInt(response.nFilters);
        buf.encodeLISTofINT16(response.aliasOfs);
        buf.encodeLISTofSTR(response.names);
    }

    public RenderQueryFiltersReplyEnvelope(RawRenderQueryFiltersReply response, int server) {
        super(response, server);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }


    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The first 8 bytes of the 32-byte header are not written by writeBody, so only the
        // remaining getSize() - 8 bytes are requested.
        XByteBuffer buf = output.need(getSize()-8);
        writeBody(response, buf);
    }

    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer buf) {
        encode(response, request, clientCache, buf);
    }
}
