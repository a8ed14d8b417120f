/*
 * Carries a DAMAGE-extension subtract request that names three objects by XID, one damage object
 * and two regions called repair and parts, in wire, compressed and replayed forms. The static
 * factory maps each entry point onto a static method here, so every form keeps the same field
 * order: damage, repair, parts. In the compressed stream each XID is preceded by a one-bit width
 * flag; the damage XID is coded without a cache, while the two region XIDs both go through the
 * single region cache in the client's request cache, so encoder and decoder must visit them in the
 * same order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageSubtractRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class DamageSubtractRequestEnvelope
    extends XRequestEnvelope<RawDamageSubtractRequest>
{
    /**
     * Sequenced and reported as not synchronous, like the destroy request.
     */
    public static final IRequestFactory<RawDamageSubtractRequest> factory = new IRequestFactory<RawDamageSubtractRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.DAMAGE;
        }
        public Enum getMinorOpCode()
        {
            return DamageOpCode.DamageSubtract;
        }
        public boolean hasSequenceNumber()
        {
            return true;
        }
        public boolean isSynchronous()
        {
            return false;
        }

        public DamageSubtractRequestEnvelope create(RawDamageSubtractRequest buffer)
        {
            return new DamageSubtractRequestEnvelope(buffer);
        }

        // The body is always three CARD32 values, so the detail byte and length are not passed on.
        public DamageSubtractRequestEnvelope readBody(int index, long sn, byte detail, int len, XByteBuffer xBuffer)
            throws ErrorException
        {
            return DamageSubtractRequestEnvelope.readBody(index, sn, xBuffer);
        }

        public DamageSubtractRequestEnvelope decode(long sequenceNumber, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry cacheEntry,
                com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return DamageSubtractRequestEnvelope.decode(sequenceNumber, cacheEntry, clientCache, decodeBuffer);
        }

        // Each of the three XIDs is remapped separately through the translator; the client index
        // and sequence number come from the translator too, and a new request is returned.
        public RawDamageSubtractRequest translate(RawDamageSubtractRequest request, ITranslator translator)
        {
            RawDAMAGE damage;
            int xid = translator.translateXID(request.damage.xid);
            damage = new RawDAMAGE(xid);
            RawREGION repair;
            int repairXid = translator.translateXID(request.repair.xid);
            repair = new RawREGION(repairXid);
            RawREGION parts;
            int partsXid = translator.translateXID(request.parts.xid);
            parts = new RawREGION(partsXid);
            return new RawDamageSubtractRequest(translator.getClientIndex(), translator.getSequenceNumber(), damage, repair, parts);
        }
    };

    /**
     * Builds an envelope from already-formed objects; the XIDs are used as given, without
     * translation.
     */
    public static DamageSubtractRequestEnvelope create(
        int index,final long sn,
        final RawDAMAGE damage,
        final RawREGION repair,
        final RawREGION parts)
    {
        final RawDamageSubtractRequest request = new RawDamageSubtractRequest(index,sn,damage,repair,parts);

        return new DamageSubtractRequestEnvelope(request);
    }

    /**
     * Reads twelve bytes as three CARD32 XIDs in the order damage, repair, parts, which is the
     * order writeBody uses.
     */
    public static DamageSubtractRequestEnvelope readBody(final int index, final long sn, final XByteBuffer buffer) throws ErrorException {
        //
        // Read XDamageSubtract
        //
        RawDAMAGE damage = null;
        int xid = buffer.getCARD32asInt();
        damage = new RawDAMAGE(xid);

        RawREGION repair = null;
        int repairXid = buffer.getCARD32asInt();
        repair = new RawREGION(repairXid);

        RawREGION parts = null;
        int partsXid = buffer.getCARD32asInt();
        parts = new RawREGION(partsXid);

        final RawDamageSubtractRequest request = new RawDamageSubtractRequest(index,sn,damage,repair,parts);
        return new DamageSubtractRequestEnvelope(request);
    }

    public static void writeBody(RawDamageSubtractRequest request, final XByteBuffer buffer)
    {
        //
        // Write XDamageSubtract
        //
        
            buffer.putCARD32asInt(request.damage.xid);
        buffer.putCARD32asInt(request.repair.xid);
        buffer.putCARD32asInt(request.parts.xid);
    }

    /**
     * The client index comes from the client state rather than the stream, and the sequence number
     * from the caller.
     */
    public static DamageSubtractRequestEnvelope decode(
            long sequenceNumber,
            com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache,
            com.meldavex.rx.session.forwarder.ForwarderClientState clientCache,
            XDecodeBuffer decodeBuffer)
    {
        RawDAMAGE damage;
        int xid;
        // The damage XID is decoded without a cache: flag 1 selects 32 bits, flag 0 selects 29.
        xid = decodeBuffer.readLowOrderNBits(1) == 1 ? decodeBuffer.decodeCARD32asInt(32) : decodeBuffer.decodeCARD32asInt(29);
        damage = new RawDAMAGE(xid);
        RawREGION repair;
        int repairXid;
        // Repair and parts both decode through regionCache and must be read in the order encode
        // writes them, repair first, since each is preceded by its own flag bit in one shared
        // stream.
        repairXid = decodeBuffer.readLowOrderNBits(1) == 1 ? decodeBuffer.decodeCARD32asInt(clientCache.requestCache.regionCache,32) : decodeBuffer.decodeCARD32asInt(clientCache.requestCache.regionCache,29);
        repair = new RawREGION(repairXid);
        RawREGION parts;
        int partsXid;
        partsXid = decodeBuffer.readLowOrderNBits(1) == 1 ? decodeBuffer.decodeCARD32asInt(clientCache.requestCache.regionCache,32) : decodeBuffer.decodeCARD32asInt(clientCache.requestCache.regionCache,29);
        parts = new RawREGION(partsXid);
        RawDamageSubtractRequest request = new RawDamageSubtractRequest(clientCache.index, sequenceNumber,
                damage, repair, parts);

        return new DamageSubtractRequestEnvelope(request);
    }

    public static void encode(
            RawDamageSubtractRequest request,
            com.meldavex.rx.session.forwarder.ForwarderClientState clientCache,
            com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache,
            XEncodeBuffer encodeBuffer)
    {
        // Bits 29 to 31 decide the width: an XID such as 0x1FFFFFFF fits in 29 bits and goes out
        // as flag 0 plus 29 bits, while 0x20000000 needs flag 1 plus 32.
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
        // The region XIDs use the same flag rule but pass regionCache to the encoder, matching the
        // cache decode supplies for these two fields.
        if((request.repair.xid & 0xE0000000) != 0)
        {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.repair.xid, clientCache.requestCache.regionCache, 32);
        }
        else
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.repair.xid, clientCache.requestCache.regionCache, 29);
        }
        // Parts is written last, after repair, so the decoder's third flag bit belongs to it.
        if((request.parts.xid & 0xE0000000) != 0)
        {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.parts.xid, clientCache.requestCache.regionCache, 32);
        }
        else
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.parts.xid, clientCache.requestCache.regionCache, 29);
        }
    }

    /**
     * Constructor - support interface for envelope factory
     *
     * @param request the raw XDamageSubtract message this envelope is wrapping
     */
    public DamageSubtractRequestEnvelope(final RawDamageSubtractRequest request) {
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
        // Four more than the twelve body bytes writeBody reserves; those other four are not
        // written by this class.
        return 16;
    }

    /**
     * Write the wire format of the body of this XRequestEnvelope to an
     * {@link com.meldavex.rx.session.nio.XByteBuffer}.
     *
     * @param out the output buffer to write this XRequest envelope in wire format to
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> out) {
        // Reserves room for the three XIDs the static writeBody puts.
        final XByteBuffer outBuf = out.need(12);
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
