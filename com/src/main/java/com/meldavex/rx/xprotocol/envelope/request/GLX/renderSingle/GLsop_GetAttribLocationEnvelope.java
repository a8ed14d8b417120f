/*
 * Converts a GLX single-op request holding a tag, a program id and an attribute name between its
 * in-memory form, the plain byte form used by readBody and writeBody, and the compressed stream
 * form used by decode and encode. Unlike fixed-size requests, the name makes the body
 * variable-length. The header length, counted in 4-byte units, fixes the width of the name field
 * on every path: 4*length-12 bytes once the 4-byte header, the tag and the program are taken away.
 * getSize is the single source of that length for writing and encoding. The factory and the
 * instance methods delegate to the static helpers.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetAttribLocation;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetAttribLocationEnvelope extends XRequestEnvelope<RawGLsop_GetAttribLocation> {
    
    public static final IRequestFactory<RawGLsop_GetAttribLocation> factory = new IRequestFactory<RawGLsop_GetAttribLocation>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }
    
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_GetAttribLocation;
        }
    
        public boolean hasSequenceNumber()
        {
            return true;
        }
    
        public boolean isSynchronous()
        {
            return true;
        }
    
        public GLsop_GetAttribLocationEnvelope create(RawGLsop_GetAttribLocation request)
        {
            return new GLsop_GetAttribLocationEnvelope(request);
        }
    
        public GLsop_GetAttribLocationEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
            throws ErrorException
        {
            // Unlike fixed-size requests, this one forwards the header length, because readBody
            // needs it to know how many bytes the name field spans.
            return GLsop_GetAttribLocationEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }
    
        public GLsop_GetAttribLocationEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_GetAttribLocationEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
    
        public RawGLsop_GetAttribLocation translate(RawGLsop_GetAttribLocation request, ITranslator translator)
        {
            return new RawGLsop_GetAttribLocation(translator.getClientIndex(), translator.getSequenceNumber(),
                request.tag, request.program, request.name
            );
        }
    
    };

    /**
     * The total request size is 12 bytes of header, tag and program, plus the name characters,
     * plus XByteBuffer.pad of the name length.
     */
    public static int getSize(RawGLsop_GetAttribLocation request) {
        int size = 12;
        size += request.name.length();
        size += XByteBuffer.pad(request.name.length());
        return size;
    }
    

    public static GLsop_GetAttribLocationEnvelope create(int clientIndex, long sequenceNumber, int tag, int program, String name) {
        RawGLsop_GetAttribLocation request = new RawGLsop_GetAttribLocation(clientIndex, sequenceNumber, tag, program, name);
        return new GLsop_GetAttribLocationEnvelope(request);
    }
    
    public static GLsop_GetAttribLocationEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int program = buffer.getCARD32asInt();
        // The name field width is the header length in bytes minus the 12 bytes already accounted
        // for. For example, a length of 5 gives 20 bytes, of which 8 belong to the name.
        String name = buffer.getSTRING8(4*length-12, true);
        RawGLsop_GetAttribLocation request = new RawGLsop_GetAttribLocation(clientIndex, sequenceNumber, tag, program, name);
        return new GLsop_GetAttribLocationEnvelope(request);
    }
    
    public static void writeBody(RawGLsop_GetAttribLocation request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.program);
        buffer.putSTRING8(request.name, true);
    }
    
    public static GLsop_GetAttribLocationEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The length must be decoded before the fields because it sizes the string read below,
        // which is why encode emits it first.
        int length = buffer.decodeLength();
        int tag = buffer.decodeCARD32asInt();
        int program = buffer.decodeCARD32asInt();
        String name = buffer.decodeString(4*length-12);
        RawGLsop_GetAttribLocation request = new RawGLsop_GetAttribLocation(clientCache.index, sequenceNumber, tag, program, name);
        return new GLsop_GetAttribLocationEnvelope(request);
    }

    public static void encode(RawGLsop_GetAttribLocation request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // The length in 4-byte units is derived from getSize by a right shift of 2. A size of 20
        // gives length 5 and a name field of 4*5-12 = 8 characters.
        int length = GLsop_GetAttribLocationEnvelope.getSize(request) >> 2;
        buffer.encodeLength(length);
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.program);
        StringBuilder name = new StringBuilder(request.name);
        // Appends NUL characters until the name reaches the width decode will read with the same
        // length. A 6-character name in an 8-wide field gets two NULs.
        while (name.length() < 4*length-12) {
            name.append('\0');
        }
        buffer.encodeString(name.toString());
    }
    

    public GLsop_GetAttribLocationEnvelope(RawGLsop_GetAttribLocation request) {
        super(request);
    }
    
    public boolean isSynchronous() {
        return true;
    }

    public int getSize() {
        return GLsop_GetAttribLocationEnvelope.getSize(request);
    }


    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Subtracts the 4 header bytes from getSize, because writeBody emits only tag, program and
        // the name.
        int size = GLsop_GetAttribLocationEnvelope.getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        GLsop_GetAttribLocationEnvelope.writeBody(request, buffer);
    }
    
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetAttribLocationEnvelope.encode(request,  clientCache, requestCache, buffer);
    }

}
