/*
 * Moves one GLX GetPolygonStipple request between three forms: the raw X wire bytes, the
 * forwarder's compressed stream, and a RawGLsop_GetPolygonStipple object holding the client index,
 * sequence number, tag and lsbFirst. The static factory reports the request's GLX major and minor
 * opcodes and its sequencing flags to generic code. It sends wire bytes to readBody, compressed
 * input to decode, and replayed requests to translate. Each static reader has a static writer that
 * must handle the fields in the same order: readBody pairs with writeBody, and decode pairs with
 * encode. The instance overrides apply those static writers to the request held by the
 * XRequestEnvelope superclass.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetPolygonStipple;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetPolygonStippleEnvelope extends XRequestEnvelope<RawGLsop_GetPolygonStipple>
{
    /**
     * The factory's answers describe this request before any envelope exists; its parsing methods
     * only hand off to the static methods of the enclosing class.
     */
    public static final IRequestFactory<RawGLsop_GetPolygonStipple> factory = new IRequestFactory<RawGLsop_GetPolygonStipple>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_GetPolygonStipple;
        }

        // Readers and translate all store a sequence number in the raw request, so the factory
        // reports that this request carries one.
        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        // The instance override of isSynchronous also returns true, so code asking the factory
        // before parsing and code asking a parsed envelope get the same answer.
        @Override
        public boolean isSynchronous()
        {
            return true;
        }

        @Override
        public GLsop_GetPolygonStippleEnvelope create(final RawGLsop_GetPolygonStipple request)
        {
            return new GLsop_GetPolygonStippleEnvelope(request);
        }

        // The header's detail byte and length are not passed on, because the body layout is a
        // fixed 8 bytes and readBody needs only the buffer.
        @Override
        public GLsop_GetPolygonStippleEnvelope readBody(final int clientIndex,
                final long sequenceNumber,
                final byte detail,
                final int length,
                final XByteBuffer buffer)
                throws ErrorException
        {
            return GLsop_GetPolygonStippleEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GetPolygonStippleEnvelope decode(final long sequenceNumber,
                final SequenceNumberQueueEntry requestCache,
                final ForwarderClientState clientCache,
                final XDecodeBuffer buffer)
        {
            return GLsop_GetPolygonStippleEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // The payload fields tag and lsbFirst are carried over unchanged. Client index and
        // sequence number come from the translator, so the rebuilt request takes the playback
        // side's identity rather than the recorded one.
        @Override
        public RawGLsop_GetPolygonStipple translate(final RawGLsop_GetPolygonStipple request, final ITranslator translator)
        {
            return new RawGLsop_GetPolygonStipple(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.tag,
                    request.lsbFirst);
        }
    };

    /**
     * Builds an envelope straight from field values, for code that makes this request itself
     * rather than parsing it from a buffer.
     */
    public static GLsop_GetPolygonStippleEnvelope create(final int clientIndex,
            final long sequenceNumber,
            final int tag,
            final byte lsbFirst)
    {
        final RawGLsop_GetPolygonStipple request = new RawGLsop_GetPolygonStipple(
                clientIndex,
                sequenceNumber,
                tag,
                lsbFirst);
        return new GLsop_GetPolygonStippleEnvelope(request);
    }

    /**
     * Reads the body that follows the request header: a 4-byte tag, a 1-byte lsbFirst, then 3 pad
     * bytes. That gives 4 + 1 + 3 = 8 bytes.
     */
    public static GLsop_GetPolygonStippleEnvelope readBody(final int clientIndex,
            final long sequenceNumber,
            final XByteBuffer buffer)
            throws ErrorException
    {
        final int tag = buffer.getCARD32asInt();
        final byte lsbFirst = buffer.getCARD8asByte();
        // The pad must be consumed so that the buffer position ends at the end of this request.
        buffer.skipPAD8(3);
        final RawGLsop_GetPolygonStipple request = new RawGLsop_GetPolygonStipple(
                clientIndex,
                sequenceNumber,
                tag,
                lsbFirst);
        return new GLsop_GetPolygonStippleEnvelope(request);
    }

    /**
     * Writes the same 8 bytes in the order readBody reads them. Reordering one side without the
     * other would shift lsbFirst into the tag bytes.
     */
    public static void writeBody(final RawGLsop_GetPolygonStipple request, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD8asByte(request.lsbFirst);
        buffer.putPAD8(3);
    }

    /**
     * The compressed form holds only the two fields, without the 3 pad bytes that exist only on
     * the wire. Both fields must be read in the order encode writes them.
     */
    public static GLsop_GetPolygonStippleEnvelope decode(final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer)
    {
        final int tag = buffer.decodeCARD32asInt();
        // lsbFirst is read as an XBoolean enumeration value, not as a plain byte, matching
        // encodeENUMasByte in encode.
        final byte lsbFirst = buffer.decodeENUMasByte(XBoolean.class);
        final RawGLsop_GetPolygonStipple request = new RawGLsop_GetPolygonStipple(
                clientCache.index,
                sequenceNumber,
                tag,
                lsbFirst);
        return new GLsop_GetPolygonStippleEnvelope(request);
    }

    /**
     * Must emit the tag first and then lsbFirst with the same XBoolean class, since decode reads
     * them back in that order and form.
     */
    public static void encode(final RawGLsop_GetPolygonStipple request,
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeENUMasByte(request.lsbFirst, XBoolean.class);
    }

    public GLsop_GetPolygonStippleEnvelope(final RawGLsop_GetPolygonStipple request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    /**
     * Full request length in bytes: the 4-byte X request header plus the 8-byte body, so 12 bytes
     * or 3 four-byte units.
     */
    @Override
    public int getSize()
    {
        return 12;
    }

    /**
     * Reserves only the 8 body bytes, which is getSize minus the 4-byte header; this method writes
     * no header.
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output)
    {
        final XByteBuffer buffer = output.need(8);
        GLsop_GetPolygonStippleEnvelope.writeBody(request, buffer);
    }

    /**
     * Applies the static encode to the request stored by the superclass.
     */
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
    {
        GLsop_GetPolygonStippleEnvelope.encode(request, clientCache, requestCache, buffer);
    }

}
