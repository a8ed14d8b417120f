/*
 * Wraps a GLX IsQuery request, made of a tag and an id, for parsing and writing on the plain byte
 * stream, decoding and encoding on the compressed stream, and replay. The static factory ties the
 * GLX major opcode and the IsQuery minor opcode to the static readBody, decode and translate
 * methods. The instance writeBody and encode forward to the static writers. Tag goes through the
 * CARD32-as-int helpers, but id goes through the signed INT32 helpers, and each reader and writer
 * keeps this pairing and the order of tag before id.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsQuery;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_IsQueryEnvelope extends XRequestEnvelope<RawGLsop_IsQuery>
{
    /**
     * Registered handler; it reports a sequence number and synchronous handling, consistent with
     * isSynchronous on the instance.
     */
    public static final IRequestFactory<RawGLsop_IsQuery> factory = new IRequestFactory<RawGLsop_IsQuery>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_IsQuery;        }

        public boolean hasSequenceNumber() {
            return true;        }

        public boolean isSynchronous() {
            return true;        }

        public GLsop_IsQueryEnvelope create(RawGLsop_IsQuery request) {
            return new GLsop_IsQueryEnvelope(request);        }

        // Detail and length are ignored; the body is a fixed two-field layout.
        public GLsop_IsQueryEnvelope readBody(int client, long serverSequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_IsQueryEnvelope.readBody(client, serverSequenceNumber, buffer); }

        public GLsop_IsQueryEnvelope decode(long serverSequenceNumber, SequenceNumberQueueEntry requestDetails, ForwarderClientState clientDetails, XDecodeBuffer buffer) {
            return GLsop_IsQueryEnvelope.decode(serverSequenceNumber, requestDetails, clientDetails, buffer);        }

        // The translator supplies the new client index and sequence number, while tag and id come
        // from the recorded request.
        public RawGLsop_IsQuery translate(RawGLsop_IsQuery request, ITranslator translator) {
            return new RawGLsop_IsQuery(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.id); }
    };

    public static GLsop_IsQueryEnvelope create(int client, long sequence, int tag, int id)
    {
        RawGLsop_IsQuery request = new RawGLsop_IsQuery(client, sequence, tag, id);
        return new GLsop_IsQueryEnvelope(request);
    }

    /**
     * Id is read with getINT32, not the CARD32 helper used for tag, so writeBody must use putINT32
     * to match.
     */
    public static GLsop_IsQueryEnvelope readBody(int client, long sequence, XByteBuffer source) throws ErrorException
    {
        int tag = source.getCARD32asInt();
        int id = source.getINT32();
        RawGLsop_IsQuery request = new RawGLsop_IsQuery(client, sequence, tag, id);
        return new GLsop_IsQueryEnvelope(request);
    }

    public static void writeBody(RawGLsop_IsQuery request, XByteBuffer target)
    {
        target.putCARD32asInt(request.tag);
        target.putINT32(request.id);
    }

    /**
     * The client index comes from the client state, and the queue entry is unused.
     */
    public static GLsop_IsQueryEnvelope decode(long sequence, SequenceNumberQueueEntry details, ForwarderClientState client, XDecodeBuffer buffer)
    {
        int tag = buffer.decodeCARD32asInt();
        int id = buffer.decodeINT32();
        RawGLsop_IsQuery request = new RawGLsop_IsQuery(client.index, sequence, tag, id);
        return new GLsop_IsQueryEnvelope(request);
    }

    /**
     * Mirrors decode: tag through the CARD32 helper, then id as INT32; the client state and queue
     * entry arguments are not used.
     */
    public static void encode(RawGLsop_IsQuery request, ForwarderClientState client, SequenceNumberQueueEntry details, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeINT32(request.id);
    }

    public GLsop_IsQueryEnvelope(RawGLsop_IsQuery request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    /**
     * Reports 12 bytes, while writeBody reserves only the 8 body bytes; the other 4 are not
     * written by this class.
     */
    public int getSize() {
        return 12;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves 8 bytes, one 32-bit slot each for tag and id.
        XByteBuffer target = buffer.need(8);
        writeBody(request, target);
    }

    public void encode(ForwarderClientState client, SequenceNumberQueueEntry details, XEncodeBuffer buffer)
    {
        encode(request, client, details, buffer);
    }
}
