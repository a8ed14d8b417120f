/*
 * Carries a DAMAGE-extension destroy request that names one damage object by its 32-bit XID, in
 * three forms: the plain wire body, a bit-packed compressed stream, and a replayed copy remapped
 * by a translator. The static factory gives the dispatcher the major and minor opcodes and hands
 * each entry point to the matching static method, so reading, writing, encoding and decoding all
 * share one body layout. The compressed form puts a one-bit width flag before the XID, and encode
 * and decode must agree on that flag and the width it selects.
 */
package com.meldavex.rx.xprotocol.envelope.request.damage;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageDestroyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class DamageDestroyRequestEnvelope
    extends XRequestEnvelope<RawDamageDestroyRequest>
{
    /**
     * Registered per opcode pair; every request of this kind carries a sequence number and is
     * reported as not synchronous.
     */
    public static final IRequestFactory<RawDamageDestroyRequest> factory = new IRequestFactory<RawDamageDestroyRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.DAMAGE;
        }
        public Enum getMinorOpCode()
        {
            return DamageOpCode.DamageDestroy;
        }
        public boolean hasSequenceNumber()
        {
            return true;
        }
        public boolean isSynchronous()
        {
            return false;
        }

        public DamageDestroyRequestEnvelope create(RawDamageDestroyRequest buffer)
        {
            return new DamageDestroyRequestEnvelope(buffer);
        }

        // Only the index, sequence number and buffer are passed on; the body is always one CARD32,
        // so the detail byte and length are not consulted.
        public DamageDestroyRequestEnvelope readBody(int index, long sn, byte detail, int len, XByteBuffer xBuffer)
            throws ErrorException
        {
            return DamageDestroyRequestEnvelope.readBody(index, sn, xBuffer);
        }

        public DamageDestroyRequestEnvelope decode(long sequenceNumber, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry cacheEntry,
                com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return DamageDestroyRequestEnvelope.decode(sequenceNumber, cacheEntry, clientCache, decodeBuffer);
        }

        // Builds a new request rather than changing the given one: the XID is remapped through the
        // translator, and the client index and sequence number also come from the translator, not
        // from the original request.
        public RawDamageDestroyRequest translate(RawDamageDestroyRequest request, ITranslator translator)
        {
            RawDAMAGE damage;
            int xid = translator.translateXID(request.damage.xid);
            damage = new RawDAMAGE(xid);
            return new RawDamageDestroyRequest(translator.getClientIndex(), translator.getSequenceNumber(), damage);
        }
    };

    public static DamageDestroyRequestEnvelope create(
        int index,final long sn,
        final RawDAMAGE damage)
    {
        final RawDamageDestroyRequest request = new RawDamageDestroyRequest(index,sn,damage);

        return new DamageDestroyRequestEnvelope(request);
    }

    /**
     * Consumes exactly four bytes from the buffer, the damage XID, matching the four bytes
     * writeBody reserves.
     */
    public static DamageDestroyRequestEnvelope readBody(final int index, final long sn, final XByteBuffer buffer) throws ErrorException {
        //
        // Read XDamageDestroy
        //
        RawDAMAGE damage = null;
        int xid = buffer.getCARD32asInt();
        damage = new RawDAMAGE(xid);

        final RawDamageDestroyRequest request = new RawDamageDestroyRequest(index,sn,damage);
        return new DamageDestroyRequestEnvelope(request);
    }

    public static void writeBody(RawDamageDestroyRequest request, final XByteBuffer buffer)
    {
        //
        // Write XDamageDestroy
        //
        
            buffer.putCARD32asInt(request.damage.xid);
    }

    /**
     * The client index comes from the client state and the sequence number from the caller; the
     * stream supplies only the XID.
     */
    public static DamageDestroyRequestEnvelope decode(
            long sequenceNumber,
            com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache,
            com.meldavex.rx.session.forwarder.ForwarderClientState clientCache,
            XDecodeBuffer decodeBuffer)
    {
        RawDAMAGE damage;
        int xid;
        // The leading flag bit picks the width: 1 means the full 32 bits follow, 0 means 29 bits,
        // which encode chooses when the top three bits of the XID are clear.
        xid = decodeBuffer.readLowOrderNBits(1) == 1 ? decodeBuffer.decodeCARD32asInt(32) : decodeBuffer.decodeCARD32asInt(29);
        damage = new RawDAMAGE(xid);
        RawDamageDestroyRequest request = new RawDamageDestroyRequest(clientCache.index, sequenceNumber,
                damage);

        return new DamageDestroyRequestEnvelope(request);
    }

    /**
     * Must emit the same sequence decode reads: one flag bit, then the XID in the width that flag
     * names.
     */
    public static void encode(
            RawDamageDestroyRequest request,
            com.meldavex.rx.session.forwarder.ForwarderClientState clientCache,
            com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache,
            XEncodeBuffer encodeBuffer)
    {
        // 0xE0000000 masks the top three bits; for example 0x00400001 has none set and goes out as
        // flag 0 plus 29 bits, while 0x20000000 has bit 29 set and needs flag 1 plus the full 32
        // bits.
        if((request.damage.xid & 0xE0000000) != 0)
        {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.damage.xid, 32);
        }
        else
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.damage.xid, 29);
        }
    }

    /**
     * Constructor - support interface for envelope factory
     *
     * @param request the raw XDamageDestroy message this envelope is wrapping
     */
    public DamageDestroyRequestEnvelope(final RawDamageDestroyRequest request) {
        super(request);
    }

    /**
     * Calculate the number of bytes needed to encode this XRequestEnvelope to wire
     * format.
     *
     * @return the number of bytes needed
     */
    @Override
    public int getSize() {
        // Four more than the four body bytes writeBody reserves; those other four are not written
        // by this class.
        return 8;
    }

    /**
     * Write the wire format of the body of this XRequestEnvelope to an
     * {@link com.meldavex.rx.session.nio.XByteBuffer}.
     *
     * @param out the output buffer to write this XRequest envelope in wire format to
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> out) {
        final XByteBuffer outBuf = out.need(4);
        writeBody(request, outBuf);
    }

    /**
     * Encode the XRequest body components.
     *
     * @param buffer the encoding buffer and state to encode to
     */
    @Override
    public void encode(
            com.meldavex.rx.session.forwarder.ForwarderClientState clientCache,
            com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
