/*
 * Wraps a GLX IsList request, made of a tag and a list value, so it can be read from and written
 * to the plain byte stream, decoded from and encoded into the compressed stream, and rebuilt for
 * replay. The static factory links the GLX major opcode and the IsList minor opcode to the static
 * readBody, decode and translate methods. The instance writeBody and encode hand the wrapped
 * request to the static writers. Every reader and writer handles the same two 32-bit fields, tag
 * first and list second, so a change to one must be made in all four.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsList;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_IsListEnvelope extends XRequestEnvelope<RawGLsop_IsList>
{
    /**
     * Registered handler for this request type; it reports a sequence number and synchronous
     * handling, matching the instance isSynchronous below.
     */
    public static final IRequestFactory<RawGLsop_IsList> factory = new IRequestFactory<RawGLsop_IsList>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_IsList;        }

        public boolean hasSequenceNumber() {
            return true;        }

        public boolean isSynchronous() {
            return true;        }

        public GLsop_IsListEnvelope create(RawGLsop_IsList request) {
            return new GLsop_IsListEnvelope(request);        }

        // The detail byte and length are ignored because the body always holds exactly two 32-bit
        // fields.
        public GLsop_IsListEnvelope readBody(int client, long serverSequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_IsListEnvelope.readBody(client, serverSequenceNumber, buffer); }

        public GLsop_IsListEnvelope decode(long serverSequenceNumber, SequenceNumberQueueEntry requestDetails, ForwarderClientState clientDetails, XDecodeBuffer buffer) {
            return GLsop_IsListEnvelope.decode(serverSequenceNumber, requestDetails, clientDetails, buffer);        }

        // Only the client index and sequence number come from the translator; tag and list are
        // copied unchanged from the recorded request.
        public RawGLsop_IsList translate(RawGLsop_IsList request, ITranslator translator) {
            return new RawGLsop_IsList(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.list); }
    };

    public static GLsop_IsListEnvelope create(int client, long sequence, int tag, int list)
    {
        RawGLsop_IsList request = new RawGLsop_IsList(client, sequence, tag, list);
        return new GLsop_IsListEnvelope(request);
    }

    /**
     * Reads tag and then list, the same order in which writeBody writes them.
     */
    public static GLsop_IsListEnvelope readBody(int client, long sequence, XByteBuffer source) throws ErrorException
    {
        int tag = source.getCARD32asInt();
        int list = source.getCARD32asInt();
        RawGLsop_IsList request = new RawGLsop_IsList(client, sequence, tag, list);
        return new GLsop_IsListEnvelope(request);
    }

    public static void writeBody(RawGLsop_IsList request, XByteBuffer target)
    {
        target.putCARD32asInt(request.tag);
        target.putCARD32asInt(request.list);
    }

    /**
     * The client index comes from the forwarder's client state; the queue entry is not consulted.
     */
    public static GLsop_IsListEnvelope decode(long sequence, SequenceNumberQueueEntry details, ForwarderClientState client, XDecodeBuffer buffer)
    {
        int tag = buffer.decodeCARD32asInt();
        int list = buffer.decodeCARD32asInt();
        RawGLsop_IsList request = new RawGLsop_IsList(client.index, sequence, tag, list);
        return new GLsop_IsListEnvelope(request);
    }

    /**
     * Client state and queue entry are not used; tag and list are encoded in the order decode
     * reads them back.
     */
    public static void encode(RawGLsop_IsList request, ForwarderClientState client, SequenceNumberQueueEntry details, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.list);
    }

    public GLsop_IsListEnvelope(RawGLsop_IsList request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    /**
     * The reported 12 bytes are 4 more than the 8 body bytes that writeBody reserves, and this
     * class does not write those 4.
     */
    public int getSize() {
        return 12;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves exactly the 8 bytes that the two 32-bit fields written next need.
        XByteBuffer target = buffer.need(8);
        writeBody(request, target);
    }

    public void encode(ForwarderClientState client, SequenceNumberQueueEntry details, XEncodeBuffer buffer)
    {
        encode(request, client, details, buffer);
    }
}
