/*
 * Carries a DAMAGE-extension version query holding two 32-bit numbers, the major and minor
 * version, in wire, compressed and replayed forms. The static factory routes each entry point to a
 * matching static method, and both the factory and the instance report the request as synchronous.
 * The compressed form draws on two integer caches in the client's request cache, one per field,
 * looked up by string key, so encoder and decoder must use the same keys, sizes and field order.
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
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class DamageQueryVersionRequestEnvelope
    extends XRequestEnvelope<RawDamageQueryVersionRequest>
{
    /**
     * Marked synchronous as well as sequenced, in agreement with the instance override further
     * down.
     */
    public static final IRequestFactory<RawDamageQueryVersionRequest> factory = new IRequestFactory<RawDamageQueryVersionRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.DAMAGE;
        }
        public Enum getMinorOpCode()
        {
            return DamageOpCode.DamageQueryVersion;
        }
        public boolean hasSequenceNumber()
        {
            return true;
        }
        public boolean isSynchronous()
        {
            return true;
        }

        public DamageQueryVersionRequestEnvelope create(RawDamageQueryVersionRequest buffer)
        {
            return new DamageQueryVersionRequestEnvelope(buffer);
        }

        // The detail byte and length are not consulted; the body is always read as two CARD32
        // values.
        public DamageQueryVersionRequestEnvelope readBody(int index, long sn, byte detail, int len, XByteBuffer xBuffer)
            throws ErrorException
        {
            return DamageQueryVersionRequestEnvelope.readBody(index, sn, xBuffer);
        }

        public DamageQueryVersionRequestEnvelope decode(long sequenceNumber, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry cacheEntry,
                com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return DamageQueryVersionRequestEnvelope.decode(sequenceNumber, cacheEntry, clientCache, decodeBuffer);
        }

        // The version numbers are copied unchanged because they are not XIDs; only the client
        // index and sequence number are replaced by the translator's.
        public RawDamageQueryVersionRequest translate(RawDamageQueryVersionRequest request, ITranslator translator)
        {
            return new RawDamageQueryVersionRequest(translator.getClientIndex(),translator.getSequenceNumber(),
                request.majorVersion,request.minorVersion);
        }
    };

    public static DamageQueryVersionRequestEnvelope create(
        int index,final long sn,
        int majorVersion,int minorVersion)
    {
        final RawDamageQueryVersionRequest request = new RawDamageQueryVersionRequest(index,sn,majorVersion,minorVersion);

        return new DamageQueryVersionRequestEnvelope(request);
    }

    /**
     * Reads eight bytes in a fixed order, major before minor, the same order writeBody writes
     * them.
     */
    public static DamageQueryVersionRequestEnvelope readBody(final int index, final long sn, final XByteBuffer buffer) throws ErrorException {
        //
        // Read XDamageQueryVersion
        //
        int majorVersion = buffer.getCARD32asInt();
        int minorVersion = buffer.getCARD32asInt();

        final RawDamageQueryVersionRequest request = new RawDamageQueryVersionRequest(index,sn,majorVersion,minorVersion);
        return new DamageQueryVersionRequestEnvelope(request);
    }

    public static void writeBody(RawDamageQueryVersionRequest request, final XByteBuffer buffer)
    {
        // Write XDamageQueryVersion
        //
        buffer.putCARD32asInt(request.majorVersion);
        buffer.putCARD32asInt(request.minorVersion);
    }

    public static DamageQueryVersionRequestEnvelope decode(
            long sequenceNumber,
            com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache,
            com.meldavex.rx.session.forwarder.ForwarderClientState clientCache,
            XDecodeBuffer decodeBuffer)
    {
        int majorVersion;
        int minorVersion;

        // Each field has its own cache, named by a string key and requested with size 8; the keys
        // and size here must equal those in encode, otherwise the decoder would draw on a
        // different cache than the encoder used.
        majorVersion = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawDamageQueryVersionRequest.majorVersion", 8), 32);
        // Minor must be decoded after major because encode writes it second into the same bit
        // stream.
        minorVersion = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawDamageQueryVersionRequest.minorVersion", 8), 32);
        RawDamageQueryVersionRequest request = new RawDamageQueryVersionRequest(clientCache.index, sequenceNumber,
                majorVersion, minorVersion);

        return new DamageQueryVersionRequestEnvelope(request);
    }

    public static void encode(
            RawDamageQueryVersionRequest request,
            com.meldavex.rx.session.forwarder.ForwarderClientState clientCache,
            com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache,
            XEncodeBuffer encodeBuffer)
    {
        // Both fields are sent as full 32-bit values through their caches, with no width flag,
        // unlike the XID fields of the other damage requests.
        encodeBuffer.encodeCARD32asInt(request.majorVersion, clientCache.requestCache.getIntCache("RawDamageQueryVersionRequest.majorVersion", 8), 32);
        encodeBuffer.encodeCARD32asInt(request.minorVersion, clientCache.requestCache.getIntCache("RawDamageQueryVersionRequest.minorVersion", 8), 32);
    }

    /**
     * Constructor - support interface for envelope factory
     *
     * @param request the raw XDamageQueryVersion message this envelope is wrapping
     */
    public DamageQueryVersionRequestEnvelope(final RawDamageQueryVersionRequest request) {
        super(request);
    }

    /**
     * Is this request synchronous?
     *
     * @return {@code true} if this request is synchronous and {@code false} otherwise
     */
    @Override
    public boolean isSynchronous() {
        // Agrees with the factory's isSynchronous, so the same answer comes back whether the
        // factory or an envelope instance is asked.
        return true;
    }

    /**
     * Calculate the number of bytes needed to encode this XRequestEnvelope to wire
     * format.
     *
     * @return the number of bytes needed
     */
    @Override
    public int getSize() {
        // Four more than the eight body bytes writeBody reserves; those other four are not written
        // by this class.
        return 12;
    }

    /**
     * Write the wire format of the body of this XRequestEnvelope to an
     * {@link com.meldavex.rx.session.nio.XByteBuffer}.
     *
     * @param out the output buffer to write this XRequest envelope in wire format to
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the two CARD32 fields the static writeBody puts.
        final XByteBuffer outBuf = out.need(8);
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
