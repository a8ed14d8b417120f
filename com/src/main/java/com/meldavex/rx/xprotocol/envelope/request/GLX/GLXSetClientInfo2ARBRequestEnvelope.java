/*
 * Carries the GLX SetClientInfo2ARB request in three forms. readBody and writeBody handle raw X
 * bytes, decode and encode handle the compressed stream, and translate makes a copy for replay.
 * The static factory ties the GLX major opcode and the GLX_SetClientInfo2ARB minor opcode to these
 * static methods, and the instance overrides pass the wrapped request to them. Each reader must
 * take fields in the exact order its partner writes them: five CARD32 counts, then the version
 * triples, then the GL bytes, then the GLX bytes. Readers size the lists from the counts, while
 * writers and getSize use the array lengths, so the two must agree.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXSetClientInfo2ARBRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;

public final class GLXSetClientInfo2ARBRequestEnvelope extends XRequestEnvelope<RawGLXSetClientInfo2ARBRequest> {
    /**
     * Handler registered for this request type. It reports that the request takes a sequence
     * number and is not synchronous, and its readBody drops the data byte because the body is read
     * without it.
     */
    public final static IRequestFactory<RawGLXSetClientInfo2ARBRequest> factory = new IRequestFactory<RawGLXSetClientInfo2ARBRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_SetClientInfo2ARB;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public GLXSetClientInfo2ARBRequestEnvelope create(RawGLXSetClientInfo2ARBRequest request) {
            return new GLXSetClientInfo2ARBRequestEnvelope(request);
        }

        @Override
        public GLXSetClientInfo2ARBRequestEnvelope readBody(int clientIndex, long seq, byte data, int requestLength, XByteBuffer buff) throws ErrorException {
            return GLXSetClientInfo2ARBRequestEnvelope.readBody(clientIndex, seq, requestLength, buff);
        }

        @Override
        public GLXSetClientInfo2ARBRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState client, XDecodeBuffer buff) {
            return GLXSetClientInfo2ARBRequestEnvelope.decode(sequenceNumber, requestCache, client, buff);
        }

        @Override
        public RawGLXSetClientInfo2ARBRequest translate(RawGLXSetClientInfo2ARBRequest item, ITranslator translator) {
            // Only the client index and sequence number come from the translator. The counts and
            // all three arrays are passed as the same references, so the copy shares its lists
            // with item.
            return new RawGLXSetClientInfo2ARBRequest(translator.getClientIndex(), translator.getSequenceNumber(), item.major, item.minor, item.nversions, item.OGLlen, item.GLXlen, item.versions, item.OGLdata, item.GLXdata);
        }
    };

    /**
     * Total size in bytes. The 24 covers four bytes outside the body plus the five CARD32 counts,
     * followed by four bytes per version int and each byte list with its padding. For two versions
     * (6 ints), a 5-byte GL string and an empty GLX string, with 4-byte padding this is 24 + 24 +
     * 5 + 3 = 56.
     */
    public static int getSize(RawGLXSetClientInfo2ARBRequest request) {
        int size = 24 + 4 * request.versions.length;
        size += request.OGLdata.length;
        size += XByteBuffer.pad(request.OGLdata.length); //LISTofINT8
        size += request.GLXdata.length;
        size += XByteBuffer.pad(request.GLXdata.length); //LISTofINT8
        return size;
    }

    public static GLXSetClientInfo2ARBRequestEnvelope create(int clientIndex, long sequenceNumber, int major, int minor, int nversions, int OGLlen, int GLXlen, int []versions, byte []OGLdata, byte []GLXdata) {
        RawGLXSetClientInfo2ARBRequest request = new RawGLXSetClientInfo2ARBRequest(clientIndex, sequenceNumber, major, minor, nversions, OGLlen, GLXlen, versions, OGLdata, GLXdata);
        return new GLXSetClientInfo2ARBRequestEnvelope(request);
    }

    public static GLXSetClientInfo2ARBRequestEnvelope readBody(int clientIndex, long sequenceNumber, int requestLength, XByteBuffer buff) throws ErrorException {
        int major = buff.getCARD32asInt();
        int minor = buff.getCARD32asInt();
        int nversions = buff.getCARD32asInt();
        int OGLlen = buff.getCARD32asInt();
        int GLXlen = buff.getCARD32asInt();
        // The request length counts 4-byte units; the GL string is padded before the GLX string.
        long dataLength = 12L * nversions + OGLlen + XByteBuffer.pad(OGLlen) + GLXlen;
        // The sum is built in long so that 12 * nversions cannot overflow. Negative counts or data
        // longer than 4 * requestLength bytes are rejected before any array is allocated. Passing
        // the check keeps nversions * 3 no larger than requestLength, so the allocation below
        // stays in int range. For example, requestLength 10 allows at most 40 bytes, and nversions
        // 4 already needs 48.
        if (nversions < 0 || OGLlen < 0 || GLXlen < 0 || dataLength > 4L * requestLength) {
            throw new BufferUnderflowException();
        }
        // Each version is three ints, read in one pass. The GL and GLX lists that follow are each
        // read with the padding flag set, which matches writeBody.
        int[] versions = new int[nversions * 3];
        buff.getLISTofCARD32asInt(versions);
        byte[] OGLdata = new byte[OGLlen];
        buff.getLISTofINT8(OGLdata, true);
        byte[] GLXdata = new byte[GLXlen];
        buff.getLISTofINT8(GLXdata, true);
        RawGLXSetClientInfo2ARBRequest request = new RawGLXSetClientInfo2ARBRequest(clientIndex, sequenceNumber, major, minor, nversions, OGLlen, GLXlen, versions, OGLdata, GLXdata);
        return new GLXSetClientInfo2ARBRequestEnvelope(request);
    }

    /**
     * Mirrors readBody field for field, but the counts come from the stored fields and the list
     * contents from the arrays. If OGLlen differed from OGLdata.length, a reader would split the
     * two strings at the wrong byte.
     */
    public static void writeBody(RawGLXSetClientInfo2ARBRequest request, XByteBuffer buff) {
        buff.putCARD32asInt(request.major);
        buff.putCARD32asInt(request.minor);
        buff.putCARD32asInt(request.nversions);
        buff.putCARD32asInt(request.OGLlen);
        buff.putCARD32asInt(request.GLXlen);
        buff.putLISTofCARD32asInt(request.versions);
        buff.putLISTofINT8(request.OGLdata, true);
        buff.putLISTofINT8(request.GLXdata, true);
    }

    /**
     * Reads the compressed stream in the same order encode wrote it, with no padding step. The
     * length of each list comes from the count decoded just before it, and the client index comes
     * from the forwarder state, not the stream.
     */
    public static GLXSetClientInfo2ARBRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState client, XDecodeBuffer buff) {
        int major = buff.decodeCARD32asInt();
        int minor = buff.decodeCARD32asInt();
        int nversions = buff.decodeCARD32asInt();
        int OGLlen = buff.decodeCARD32asInt();
        int GLXlen = buff.decodeCARD32asInt();
        int[] versions = buff.decodeLISTofCARD32asInt(nversions * 3);
        byte[] OGLdata = buff.decodeLISTofINT8(OGLlen);
        byte[] GLXdata = buff.decodeLISTofINT8(GLXlen);
        RawGLXSetClientInfo2ARBRequest request = new RawGLXSetClientInfo2ARBRequest(client.index, sequenceNumber, major, minor, nversions, OGLlen, GLXlen, versions, OGLdata, GLXdata);
        return new GLXSetClientInfo2ARBRequestEnvelope(request);
    }

    public static void encode(RawGLXSetClientInfo2ARBRequest request, ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer buff) {
        buff.encodeCARD32asInt(request.major);
        buff.encodeCARD32asInt(request.minor);
        buff.encodeCARD32asInt(request.nversions);
        buff.encodeCARD32asInt(request.OGLlen);
        buff.encodeCARD32asInt(request.GLXlen);
        buff.encodeLISTofCARD32asInt(request.versions);
        buff.encodeLISTofINT8(request.OGLdata); //LISTofINT8
        buff.encodeLISTofINT8(request.GLXdata); //LISTofINT8
    }

    public GLXSetClientInfo2ARBRequestEnvelope(RawGLXSetClientInfo2ARBRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buff) {
        // getSize minus the four bytes this method does not write. With two versions and empty
        // strings that is 48 - 4 = 44, which is exactly the 20 bytes of counts plus 24 bytes of
        // versions.
        int size = getSize(request) - 4;
        XByteBuffer buffer = buff.need(size);
        writeBody(this.request, buffer);
    }

    @Override
    public void encode(ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer buff) {
        encode(request, client, requestCache, buff);
    }
}
