/*
 * Same codec as the GetProgramInfoLog envelope, but for the NV minor opcode and the
 * RawGLsop_GetProgramInfoLogNV request class. It reuses the RawGL_GetProgramInfoLog payload type,
 * so the wire body is again tag, program and maxlen. Wire reading and writing go through readBody
 * and writeBody, compressed transfer through decode and encode, and replay through translate. Each
 * of these produces or consumes the NV request wrapped in this envelope, and the factory forwards
 * to the static methods so each direction has a single implementation.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramInfoLog;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramInfoLogNV;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetProgramInfoLogNVEnvelope extends XRequestEnvelope<RawGLsop_GetProgramInfoLogNV> {

    /**
     * Registers this handler under major opcode GLX and minor opcode X_GLsop_GetProgramInfoLogNV.
     * The flags it reports match the instance overrides below.
     */
    public final static IRequestFactory<RawGLsop_GetProgramInfoLogNV> factory =
            new IRequestFactory<RawGLsop_GetProgramInfoLogNV>() {
                @Override
                public OpCode getMajorOpCode() { return OpCode.GLX; }

                @Override
                public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetProgramInfoLogNV; }

                @Override
                public boolean hasSequenceNumber() { return true; }

                @Override
                public boolean isSynchronous() { return true; }

                @Override
                public GLsop_GetProgramInfoLogNVEnvelope create(RawGLsop_GetProgramInfoLogNV request) {
                    return new GLsop_GetProgramInfoLogNVEnvelope(request);
                }

                // Delegates to the static reader with client index, sequence number and buffer.
                // The fixed 12-byte body needs nothing else from the header.
                @Override
                public GLsop_GetProgramInfoLogNVEnvelope readBody(int clientIndex, long sequenceNumber,
                                                                byte detail, int length, XByteBuffer buffer)
                        throws ErrorException {
                    return GLsop_GetProgramInfoLogNVEnvelope.readBody(clientIndex, sequenceNumber, buffer);
                }

                @Override
                public GLsop_GetProgramInfoLogNVEnvelope decode(long sequenceNumber,
                                                              SequenceNumberQueueEntry requestCache,
                                                              ForwarderClientState clientCache,
                                                              XDecodeBuffer buffer) {
                    return GLsop_GetProgramInfoLogNVEnvelope.decode(
                            sequenceNumber, requestCache, clientCache, buffer);
                }

                // Keeps the recorded tag and payload but takes client index and sequence number
                // from the translator, so the replayed request is numbered for the current
                // playback.
                @Override
                public RawGLsop_GetProgramInfoLogNV translate(RawGLsop_GetProgramInfoLogNV request,
                                                            ITranslator translator) {
                    return new RawGLsop_GetProgramInfoLogNV(translator.getClientIndex(), translator.getSequenceNumber(),
                            request.tag, request.data);
                }
            };

    public static GLsop_GetProgramInfoLogNVEnvelope create(int clientIndex, long sequenceNumber,
                                                           int tag, RawGL_GetProgramInfoLog data) {
        RawGLsop_GetProgramInfoLogNV request = new RawGLsop_GetProgramInfoLogNV(
                clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramInfoLogNVEnvelope(request);
    }

    /**
     * Field order is tag, program, maxlen, 4 bytes each. CARD32 fields land in a signed int, so
     * large ids appear negative (0x80000000 reads as -2147483648). maxlen is a signed INT32 in its
     * own right.
     */
    public static GLsop_GetProgramInfoLogNVEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
            throws ErrorException {
        final int tag = buffer.getCARD32asInt();
        final int program = buffer.getCARD32asInt();
        final int maxlen = buffer.getINT32();
        final RawGL_GetProgramInfoLog data = new RawGL_GetProgramInfoLog(program, maxlen);
        final RawGLsop_GetProgramInfoLogNV request = new RawGLsop_GetProgramInfoLogNV(
                clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramInfoLogNVEnvelope(request);
    }

    /**
     * Writes the three fields in readBody's order. It assumes 12 bytes of space, which the
     * instance writeBody obtains from the output first.
     */
    public static void writeBody(RawGLsop_GetProgramInfoLogNV request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.program);
        buffer.putINT32(request.data.maxlen);
    }

    /**
     * Reads back what encode wrote, in the same order. Reordering either method breaks every field
     * that follows. The request's client index comes from clientCache.index.
     */
    public static GLsop_GetProgramInfoLogNVEnvelope decode(long sequenceNumber,
                                                           SequenceNumberQueueEntry requestCache,
                                                           ForwarderClientState clientCache,
                                                           XDecodeBuffer buffer) {
        final int tag = buffer.decodeCARD32asInt();
        final int program = buffer.decodeCARD32asInt();
        final int maxlen = buffer.decodeINT32();
        final RawGL_GetProgramInfoLog data = new RawGL_GetProgramInfoLog(program, maxlen);
        final RawGLsop_GetProgramInfoLogNV request = new RawGLsop_GetProgramInfoLogNV(
                clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetProgramInfoLogNVEnvelope(request);
    }

    /**
     * Emits tag, program, maxlen to the compressed stream in the order decode reads them.
     */
    public static void encode(RawGLsop_GetProgramInfoLogNV request,
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.program);
        buffer.encodeINT32(request.data.maxlen);
    }

    public GLsop_GetProgramInfoLogNVEnvelope(RawGLsop_GetProgramInfoLogNV request) {
        super(request);
    }

    /**
     * Returns true, the same as the factory's isSynchronous.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * 16 = 4-byte X request header + 12-byte body; the header's length field expresses this as 4
     * words.
     */
    @Override
    public int getSize() {
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks for 12 bytes, exactly the three 32-bit fields the static writer puts.
        final XByteBuffer buffer = output.need(12);
        GLsop_GetProgramInfoLogNVEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
        GLsop_GetProgramInfoLogNVEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
