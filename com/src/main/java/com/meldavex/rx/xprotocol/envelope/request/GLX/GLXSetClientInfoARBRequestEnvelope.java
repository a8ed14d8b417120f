/*
 * Carries the GLX SetClientInfoARB request. readBody and writeBody map it to and from raw X bytes,
 * decode and encode map it to and from the compressed stream, and translate copies it for replay.
 * The factory binds the GLX major opcode and the GLX_SetClientInfoARB minor opcode to these static
 * methods, and each instance method hands its request to the static version. Every version entry
 * here is a pair of ints. All readers depend on the five counts, which come first, to size the
 * version list and the two byte strings that follow, so writers must keep those counts equal to
 * the array lengths.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXSetClientInfoARBRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;

public final class GLXSetClientInfoARBRequestEnvelope extends XRequestEnvelope<RawGLXSetClientInfoARBRequest> {
    /**
     * Factory for this request. It declares a sequence number and no synchronous handling, and it
     * calls readBody without the data byte because the body does not depend on it.
     */
    public final static IRequestFactory<RawGLXSetClientInfoARBRequest> factory = new IRequestFactory<RawGLXSetClientInfoARBRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_SetClientInfoARB;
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
        public GLXSetClientInfoARBRequestEnvelope create(RawGLXSetClientInfoARBRequest request) {
            return new GLXSetClientInfoARBRequestEnvelope(request);
        }

        @Override
        public GLXSetClientInfoARBRequestEnvelope readBody(int clientIndex, long seq, byte data, int requestLength, XByteBuffer buff) throws ErrorException {
            return GLXSetClientInfoARBRequestEnvelope.readBody(clientIndex, seq, requestLength, buff);
        }

        @Override
        public GLXSetClientInfoARBRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState client, XDecodeBuffer buff) {
            return GLXSetClientInfoARBRequestEnvelope.decode(sequenceNumber, requestCache, client, buff);
        }

        @Override
        public RawGLXSetClientInfoARBRequest translate(RawGLXSetClientInfoARBRequest item, ITranslator translator) {
            // The translator supplies only the client index and sequence number. Every other
            // field, including the version, GL and GLX arrays, is carried over by reference, so
            // the new request shares those arrays with item.
            return new RawGLXSetClientInfoARBRequest(translator.getClientIndex(), translator.getSequenceNumber(), item.major, item.minor, item.nversions, item.OGLlen, item.GLXlen, item.versions, item.OGLdata, item.GLXdata);
        }
    };

    /**
     * Byte size of the full request. The 24 is four bytes outside the body plus five 4-byte
     * counts, then four bytes per int in versions, then both strings with their padding. For three
     * versions (6 ints), an empty GL string and a 6-byte GLX string, with 4-byte padding this is
     * 24 + 24 + 6 + 2 = 56.
     */
    public static int getSize(RawGLXSetClientInfoARBRequest request) {
        int size = 24 + 4 * request.versions.length;
        size += request.OGLdata.length;
        size += XByteBuffer.pad(request.OGLdata.length); //LISTofINT8
        size += request.GLXdata.length;
        size += XByteBuffer.pad(request.GLXdata.length); //LISTofINT8
        return size;
    }

    public static GLXSetClientInfoARBRequestEnvelope create(int clientIndex, long sequenceNumber, int major, int minor, int nversions, int OGLlen, int GLXlen, int []versions, byte []OGLdata, byte []GLXdata) {
        RawGLXSetClientInfoARBRequest request = new RawGLXSetClientInfoARBRequest(clientIndex, sequenceNumber, major, minor, nversions, OGLlen, GLXlen, versions, OGLdata, GLXdata);
        return new GLXSetClientInfoARBRequestEnvelope(request);
    }

    public static GLXSetClientInfoARBRequestEnvelope readBody(int clientIndex, long sequenceNumber, int requestLength, XByteBuffer buff) throws ErrorException {
        int major = buff.getCARD32asInt();
        int minor = buff.getCARD32asInt();
        int nversions = buff.getCARD32asInt();
        int OGLlen = buff.getCARD32asInt();
        int GLXlen = buff.getCARD32asInt();
        // The request length counts 4-byte units; the GL string is padded before the GLX string.
        long dataLength = 8L * nversions + OGLlen + XByteBuffer.pad(OGLlen) + GLXlen;
        // The long arithmetic stops 8 * nversions from wrapping. Any negative count, or data that
        // would run past 4 * requestLength bytes, ends the read with BufferUnderflowException
        // before arrays are created. The check also bounds nversions << 1 to at most requestLength
        // / 2. For example, requestLength 6 permits 24 bytes, so three versions pass but four (32
        // bytes) do not.
        if (nversions < 0 || OGLlen < 0 || GLXlen < 0 || dataLength > 4L * requestLength) {
            throw new BufferUnderflowException();
        }
        // Each version is two ints, so the list length is twice the count. Both strings are then
        // read with padding, as writeBody writes them.
        int[] versions = new int[nversions << 1];
        buff.getLISTofCARD32asInt(versions);
        byte[] OGLdata = new byte[OGLlen];
        buff.getLISTofINT8(OGLdata, true);
        byte[] GLXdata = new byte[GLXlen];
        buff.getLISTofINT8(GLXdata, true);
        RawGLXSetClientInfoARBRequest request = new RawGLXSetClientInfoARBRequest(clientIndex, sequenceNumber, major, minor, nversions, OGLlen, GLXlen, versions, OGLdata, GLXdata);
        return new GLXSetClientInfoARBRequestEnvelope(request);
    }

    /**
     * Writes the same layout that readBody reads. Counts are taken from the stored fields and list
     * contents from the arrays, so a mismatch between nversions and versions.length / 2 would make
     * a reader misplace every later field.
     */
    public static void writeBody(RawGLXSetClientInfoARBRequest request, XByteBuffer buff) {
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
     * Must follow encode's order exactly. The list decoders are given lengths from the counts
     * decoded first, nothing is padded, and the client index is taken from the forwarder state.
     */
    public static GLXSetClientInfoARBRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState client, XDecodeBuffer buff) {
        int major = buff.decodeCARD32asInt();
        int minor = buff.decodeCARD32asInt();
        int nversions = buff.decodeCARD32asInt();
        int OGLlen = buff.decodeCARD32asInt();
        int GLXlen = buff.decodeCARD32asInt();
        int[] versions = buff.decodeLISTofCARD32asInt(nversions << 1); //2 * nversions
        byte[] OGLdata = buff.decodeLISTofINT8(OGLlen);
        byte[] GLXdata = buff.decodeLISTofINT8(GLXlen);
        RawGLXSetClientInfoARBRequest request = new RawGLXSetClientInfoARBRequest(client.index, sequenceNumber, major, minor, nversions, OGLlen, GLXlen, versions, OGLdata, GLXdata);
        return new GLXSetClientInfoARBRequestEnvelope(request);
    }

    public static void encode(RawGLXSetClientInfoARBRequest request, ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer buff) {
        buff.encodeCARD32asInt(request.major);
        buff.encodeCARD32asInt(request.minor);
        buff.encodeCARD32asInt(request.nversions);
        buff.encodeCARD32asInt(request.OGLlen);
        buff.encodeCARD32asInt(request.GLXlen);
        buff.encodeLISTofCARD32asInt(request.versions);
        buff.encodeLISTofINT8(request.OGLdata); //LISTofINT8
        buff.encodeLISTofINT8(request.GLXdata); //LISTofINT8
    }

    public GLXSetClientInfoARBRequestEnvelope(RawGLXSetClientInfoARBRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buff) {
        // The four bytes of getSize not written here are left out. For three versions and empty
        // strings this is 48 - 4 = 44, which matches the 20 bytes of counts plus 24 bytes of
        // versions written below.
        int size = getSize(request) - 4;
        XByteBuffer buffer = buff.need(size);
        writeBody(this.request, buffer);
    }

    @Override
    public void encode(ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer buff) {
        encode(request, client, requestCache, buff);
    }
}
