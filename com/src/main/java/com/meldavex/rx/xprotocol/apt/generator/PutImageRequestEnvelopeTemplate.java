/*
 * Supplies an annotation processor with the body of the PutImage request envelope class as Java
 * source text, together with the imports that text needs. addImports registers every type the body
 * refers to by simple name. ENVELOPE_CODE holds the member declarations, and ENVELOPE_CLASS names
 * the class they belong to, so the three must be kept in step. The two getDeclaredType overloads
 * turn a Class into a DeclaredType through the processing environment's element and type
 * utilities, which is the form JavaFileBuilder.addImport takes.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;

/**
 * Every member is static, so the template is used without creating an instance; its only state is
 * the two public static strings.
 */
public class PutImageRequestEnvelopeTemplate
{
    /**
     * Adds one import per type that ENVELOPE_CODE names by simple name. Each lookup goes through
     * the ProcessingEnvironment, so this can only run while the annotation processor holds a live
     * environment.
     */
    public static void addImports(JavaFileBuilder builder,
                                  ProcessingEnvironment e)
    {
        // XDecodeBuffer and XEncodeBuffer are the compressed-stream buffers of the generated
        // decode and encode. Both walk the fields in the same order: length, format, drawable, GC,
        // w, h, x, y, lPad, depth, then image bytes. decode derives the image byte count from the
        // decoded length the same way readBody does.
        builder.addImport(getDeclaredType(e, XDecodeBuffer.class));
        builder.addImport(getDeclaredType(e, XEncodeBuffer.class));
        // DirectByteBufferPool is used by the generated readBody. It checks out a direct buffer
        // sized to the image data only when the session is not fault tolerant, the image is
        // non-empty and the bytes left in the input equal the image size exactly.
        builder.addImport(getDeclaredType(e, DirectByteBufferPool.class));
        builder.addImport(getDeclaredType(e, OutputBuffer.class));
        // ITranslator is the parameter of the generated translate method. That method rewrites the
        // drawable and graphics-context XIDs through translateXID and takes the client index and
        // sequence number from the translator, copying every other field unchanged.
        builder.addImport(getDeclaredType(e, ITranslator.class));
        // ForwarderClientState supplies the per-client requestCache whose drawable, GC, short,
        // differential-short, byte and common caches the generated encode and decode share. Both
        // sides look up the same string keys, such as RawPutImageRequest.w and depthCache, so
        // changing a key on one side only would put the compressed stream out of step.
        builder.addImport(getDeclaredType(e, ForwarderClientState.class));
        builder.addImport(getDeclaredType(e, SequenceNumberQueueEntry.class));
        // XByteBuffer is the uncompressed wire buffer. readBody reads the fixed fields and skips
        // two pad bytes before sizing the image, and writeBody writes them back in the same order
        // followed by bufLength image bytes.
        builder.addImport(getDeclaredType(e, XByteBuffer.class));
        // IRequestFactory is the type of the generated static factory field, which marks PUT_IMAGE
        // as carrying a sequence number and as not synchronous.
        builder.addImport(getDeclaredType(e, IRequestFactory.class));
        // RawDRAWABLE and RawGCONTEXT wrap XIDs that encode sends behind a one-bit width flag. An
        // XID with any of its top three bits set, tested with & ~0x1fffffff, is written as flag 1
        // plus 32 bits; otherwise it is written as flag 0 plus 29 bits. For example, 0x00400001
        // takes the 29-bit form, and decode reads the flag first to pick the same width.
        builder.addImport(getDeclaredType(e, RawDRAWABLE.class));
        builder.addImport(getDeclaredType(e, RawGCONTEXT.class));
        builder.addImport(getDeclaredType(e, ErrorException.class));
        // OpCode is needed because the generated factory reports OpCode.PUT_IMAGE as its major
        // opcode and null as its minor opcode.
        builder.addImport(getDeclaredType(e, OpCode.class));
        // ByteBuffer appears in writeBody and encode, which read image bytes from a duplicate of
        // the request's slice rewound to position 0, so the slice's own position is not moved.
        // When request.buf is null, encode copies the slice into a new array but skips the slice
        // for a zero length, so an empty image is encoded as an empty array.
        builder.addImport(getDeclaredType(e, ByteBuffer.class));
        // BufferUnderflowException is thrown by the generated readBody when the image size derived
        // from the length field is negative or larger than what remains in the input. For example,
        // length 10 gives (10 - 6) << 2 = 16 bytes, so an input with only 12 bytes left after the
        // fixed fields is rejected before any copy.
        builder.addImport(getDeclaredType(e, BufferUnderflowException.class));
    }

    /**
     * Resolves cls by Class.getName() through the element utilities and hands the TypeElement to
     * the other overload. typeArgs is passed on unchanged, so addImports, which passes none, gets
     * declared types without type arguments.
     */
    public static DeclaredType getDeclaredType(ProcessingEnvironment environment, Class cls, TypeMirror... typeArgs)
    {
        TypeElement element = environment.getElementUtils().getTypeElement(cls.getName());
        return getDeclaredType(environment, element, typeArgs);
    }

    /**
     * Builds the DeclaredType with Types.getDeclaredType. The number of typeArgs must be zero or
     * match the element's type parameters; otherwise that utility rejects the call with
     * IllegalArgumentException.
     */
    public static DeclaredType getDeclaredType(ProcessingEnvironment environment, TypeElement element, TypeMirror... typeArgs)
    {
        return environment.getTypeUtils().getDeclaredType(element, typeArgs);
    }

    /**
     * Fully qualified name of the class that receives ENVELOPE_CODE. The body refers to itself as
     * PutImageRequestEnvelope, so the simple name at the end of this string must stay the same.
     */
    public static String ENVELOPE_CLASS = "com.meldavex.rx.xprotocol.envelope.request.PutImageRequestEnvelope";

    /**
     * The size arithmetic runs as follows: getSize is 24 fixed bytes plus the image bytes, so 16
     * image bytes give 40. encode then sends 40 >> 2 = 10 as the length. writeBody asks the output
     * for 40 - 4 = 36 bytes, the 20 fixed bytes from drawable ID through padding plus the 16 image
     * bytes. The factory's five-argument readBody passes true for isFaultTolerantSession, so that
     * path always copies into a byte array.
     */
    public static String ENVELOPE_CODE = "\n" +
            "//This class is a special generated class. If you wish to modify this class, make changes in PutImageRequestEnvelopeTemplate\n" +
            "\n" +
            "    public static final IRequestFactory<RawPutImageRequest> factory = new IRequestFactory<RawPutImageRequest>()\n" +
            "    {\n" +
            "        public OpCode getMajorOpCode()\n" +
            "        {\n" +
            "            return OpCode.PUT_IMAGE;\n" +
            "        }\n" +
            "\n" +
            "        public Enum getMinorOpCode()\n" +
            "        {\n" +
            "            return null;\n" +
            "        }\n" +
            "\n" +
            "        public boolean hasSequenceNumber()\n" +
            "        {\n" +
            "            return true;\n" +
            "        }\n" +
            "\n" +
            "        public boolean isSynchronous()\n" +
            "        {\n" +
            "            return false;\n" +
            "        }\n" +
            "\n" +
            "        public PutImageRequestEnvelope create(RawPutImageRequest request)\n" +
            "        {\n" +
            "            return new PutImageRequestEnvelope(request);\n" +
            "        }\n" +
            "\n" +
            "        @SuppressWarnings(\"UnnecessaryLocalVariable\")\n" +
            "        public PutImageRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException\n" +
            "        {\n" +
            "            return PutImageRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, length, buffer, true);\n" +
            "        }\n" +
            "\n" +
            "        public PutImageRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer, boolean isFaultTolerantSession) throws ErrorException\n" +
            "        {\n" +
            "            return PutImageRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, length, buffer, isFaultTolerantSession);\n" +
            "        }\n" +
            "\n" +
            "        public PutImageRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)\n" +
            "        {\n" +
            "            return PutImageRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);\n" +
            "        }\n" +
            "\n" +
            "        public RawPutImageRequest translate(RawPutImageRequest request, ITranslator translator)\n" +
            "        {\n" +
            "            RawDRAWABLE did;\n" +
            "            {\n" +
            "                int xid = translator.translateXID(request.did.xid);\n" +
            "                did = new RawDRAWABLE(xid);\n" +
            "            }\n" +
            "            RawGCONTEXT gcid;\n" +
            "            {\n" +
            "                int xid = translator.translateXID(request.gcid.xid);\n" +
            "                gcid = new RawGCONTEXT(xid);\n" +
            "            }\n" +
            "            if (request.isDirectByteBuffer()) {\n" +
            "                return new RawPutImageRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.formatValue, did, gcid, request.w, request.h, request.x, request.y, request.lPad, request.depth, request.bufLength(), request.getSlice());\n" +
            "            } else {\n" +
            "                return new RawPutImageRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.formatValue, did, gcid, request.w, request.h, request.x, request.y, request.lPad, request.depth, request.buf);\n" +
            "            }\n" +
            "        }\n" +
            "    };\n" +
            "\n" +
            "    public static int getSize(RawPutImageRequest request)\n" +
            "    {\n" +
            "        int size = 24;\n" +
            "        size += request.bufLength();\n" +
            "        return size;\n" +
            "    }\n" +
            "\n" +
            "    public static PutImageRequestEnvelope create(int clientIndex, long sequenceNumber, byte formatValue, RawDRAWABLE did, RawGCONTEXT gcid, int w, int h, int x, int y, int lPad, int depth, byte[] buf)\n" +
            "    {\n" +
            "        RawPutImageRequest request = new RawPutImageRequest(clientIndex, sequenceNumber, formatValue, did, gcid, w, h, x, y, lPad, depth, buf);\n" +
            "        return new PutImageRequestEnvelope(request);\n" +
            "    }\n" +
            "\n" +
            "    public static PutImageRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer, boolean isFaultTolerantSession) throws ErrorException\n" +
            "    {\n" +
            "        byte formatValue = detail;\n" +
            "        RawDRAWABLE did;\n" +
            "        {\n" +
            "            int xid = buffer.getCARD32asInt();\n" +
            "            did = new RawDRAWABLE(xid);\n" +
            "        }\n" +
            "        RawGCONTEXT gcid;\n" +
            "        {\n" +
            "            int xid = buffer.getCARD32asInt();\n" +
            "            gcid = new RawGCONTEXT(xid);\n" +
            "        }\n" +
            "        int w = buffer.getCARD16();\n" +
            "        int h = buffer.getCARD16();\n" +
            "        int x = buffer.getINT16asInt();\n" +
            "        int y = buffer.getINT16asInt();\n" +
            "        int lPad = buffer.getCARD8asInt();\n" +
            "        int depth = buffer.getCARD8asInt();\n" +
            "        buffer.skipPAD8(2);\n" +
            "\n" +
            "        int imgDataSize = (length - 6) << 2;\n" +
            "        int remainingBufferSize = buffer.getBuffer().limit() - buffer.getBuffer().position();\n" +
            "        if (imgDataSize < 0 || imgDataSize > remainingBufferSize) {\n" +
            "            throw new BufferUnderflowException();\n" +
            "        }\n" +
            "\n" +
            "        RawPutImageRequest request;\n" +
            "        /*\n" +
            "        3 rules to skip using direct buffer:\n" +
            "        1) when in fault tolerance mode, doesnt make sense to use it as we need byte[] to do compression anyways\n" +
            "        2) when imageSize is 0, ByteBuffer.put(0) will actually throw an exception\n" +
            "        3) when when the input buffer size is the same as image size, this only happens when using traceplayer and traceplayer\n" +
            "           does not work well with Direct Buffers at the moment\n" +
            "         */\n" +
            "        if (!isFaultTolerantSession && imgDataSize > 0 && remainingBufferSize == imgDataSize) {\n" +
            "            ByteBuffer bb = DirectByteBufferPool.getInstance().checkOut(imgDataSize);\n" +
            "            bb.position(0);\n" +
            "            bb.put(buffer.getBuffer()); // read the rest of the buffer in\n" +
            "            request = new RawPutImageRequest(clientIndex, sequenceNumber, formatValue, did, gcid, w, h, x, y, lPad, depth, imgDataSize, bb);\n" +
            "        } else {\n" +
            "            // case for Traceplayer, where the buffer contains the whole convo instead of just the PutImage frame\n" +
            "            byte[] buf = new byte[imgDataSize];\n" +
            "            buffer.getLISTofINT8(buf);\n" +
            "            request = new RawPutImageRequest(clientIndex, sequenceNumber, formatValue, did, gcid, w, h, x, y, lPad, depth, buf);\n" +
            "        }\n" +
            "\n" +
            "        return new PutImageRequestEnvelope(request);\n" +
            "    }\n" +
            "\n" +
            "    public static void writeBody(RawPutImageRequest request, XByteBuffer buffer)\n" +
            "    {\n" +
            "        buffer.putCARD32asInt(request.did.xid);\n" +
            "        buffer.putCARD32asInt(request.gcid.xid);\n" +
            "        buffer.putCARD16(request.w);\n" +
            "        buffer.putCARD16(request.h);\n" +
            "        buffer.putINT16asInt(request.x);\n" +
            "        buffer.putINT16asInt(request.y);\n" +
            "        buffer.putCARD8asInt(request.lPad);\n" +
            "        buffer.putCARD8asInt(request.depth);\n" +
            "        buffer.putPAD8(2);\n" +
            "        final ByteBuffer slice = request.getSlice().duplicate();\n" +
            "        slice.position(0);\n" +
            "        for (int i=0; i< request.bufLength(); i++) buffer.put(slice.get());\n" +
            "    }\n" +
            "\n" +
            "    public static PutImageRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)\n" +
            "    {\n" +
            "        int length = buffer.decodeLength();\n" +
            "        byte formatValue = buffer.decodeCARD8asByte();\n" +
            "        RawDRAWABLE did;\n" +
            "        {\n" +
            "            int xid =  (buffer.readLowOrderNBits(1) == 1) ?\n" +
            "                buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) :\n" +
            "                buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);\n" +
            "            did = new RawDRAWABLE(xid);\n" +
            "        }\n" +
            "        RawGCONTEXT gcid;\n" +
            "        {\n" +
            "            int xid =  (buffer.readLowOrderNBits(1) == 1) ?\n" +
            "                buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32) :\n" +
            "                buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);\n" +
            "            gcid = new RawGCONTEXT(xid);\n" +
            "        }\n" +
            "        int w = buffer.decodeCARD16(clientCache.requestCache.getShortCache(\"RawPutImageRequest.w\", 8), 16);\n" +
            "        int h = buffer.decodeCARD16(clientCache.requestCache.getShortCache(\"RawPutImageRequest.h\", 8), 16);\n" +
            "        int x = buffer.decodeINT16asInt(clientCache.requestCache.getDifferentialShortCache(\"RawPutImageRequest.x\", 8), 16);\n" +
            "        int y = buffer.decodeINT16asInt(clientCache.requestCache.getDifferentialShortCache(\"RawPutImageRequest.y\", 8), 16);\n" +
            "        int lPad = buffer.decodeCARD8asInt(clientCache.requestCache.getByteCache(\"RawPutImageRequest.lPad\", 8), 8);\n" +
            "        int depth = buffer.decodeCARD8asInt(clientCache.requestCache.getByteCache(\"depthCache\", 8), 8);\n" +
            "        byte[] buf = buffer.decodeLISTofINT8((length - 6) << 2, clientCache.requestCache.commonCache);\n" +
            "\n" +
            "        RawPutImageRequest request = new RawPutImageRequest(clientCache.index, sequenceNumber, formatValue, did, gcid, w, h, x, y, lPad, depth, buf);\n" +
            "        return new PutImageRequestEnvelope(request);\n" +
            "    }\n" +
            "\n" +
            "    public static void encode(RawPutImageRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)\n" +
            "    {\n" +
            "        int length = getSize(request) >> 2;\n" +
            "        buffer.encodeLength(length);\n" +
            "        buffer.encodeCARD8asByte(request.formatValue);\n" +
            "        if ((request.did.xid & ~0x1fffffff) != 0)\n" +
            "        {\n" +
            "            buffer.writeLowOrderNBits(1, 1);\n" +
            "            buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);\n" +
            "        }\n" +
            "        else\n" +
            "        {\n" +
            "            buffer.writeLowOrderNBits(0, 1);\n" +
            "            buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);\n" +
            "        }\n" +
            "        if ((request.gcid.xid & ~0x1fffffff) != 0)\n" +
            "        {\n" +
            "            buffer.writeLowOrderNBits(1, 1);\n" +
            "            buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 32);\n" +
            "        }\n" +
            "        else\n" +
            "        {\n" +
            "            buffer.writeLowOrderNBits(0, 1);\n" +
            "            buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 29);\n" +
            "        }\n" +
            "        buffer.encodeCARD16(request.w, clientCache.requestCache.getShortCache(\"RawPutImageRequest.w\", 8), 16);\n" +
            "        buffer.encodeCARD16(request.h, clientCache.requestCache.getShortCache(\"RawPutImageRequest.h\", 8), 16);\n" +
            "        buffer.encodeINT16asInt(request.x, clientCache.requestCache.getDifferentialShortCache(\"RawPutImageRequest.x\", 8), 16);\n" +
            "        buffer.encodeINT16asInt(request.y, clientCache.requestCache.getDifferentialShortCache(\"RawPutImageRequest.y\", 8), 16);\n" +
            "        buffer.encodeCARD8asInt(request.lPad, clientCache.requestCache.getByteCache(\"RawPutImageRequest.lPad\", 8), 8);\n" +
            "        buffer.encodeCARD8asInt(request.depth, clientCache.requestCache.getByteCache(\"depthCache\", 8), 8);\n" +
            "        if (request.buf == null) {\n" +
            "            byte[] buf = new byte[request.bufLength()];\n" +
            "            if (request.bufLength() != 0) {\n" +
            "                final ByteBuffer slice = request.getSlice().duplicate();\n" +
            "                slice.position(0);\n" +
            "                slice.get(buf);\n" +
            "            }\n" +
            "            buffer.encodeLISTofINT8(buf, clientCache.requestCache.commonCache, request.w, request.h);\n" +
            "        } else {\n" +
            "            buffer.encodeLISTofINT8(request.buf, clientCache.requestCache.commonCache, request.w, request.h);\n" +
            "        }\n" +
            "    }\n" +
            "\n" +
            "    public PutImageRequestEnvelope(RawPutImageRequest request)\n" +
            "    {\n" +
            "        super(request);\n" +
            "    }\n" +
            "\n" +
            "    @Override\n" +
            "    public int getSize()\n" +
            "    {\n" +
            "        return PutImageRequestEnvelope.getSize(request);\n" +
            "    }\n" +
            "\n" +
            "    @Override\n" +
            "    public void writeBody(OutputBuffer<XByteBuffer> output)\n" +
            "    {\n" +
            "        int size = getSize(request) - 4;\n" +
            "        XByteBuffer buffer = output.need(size);\n" +
            "        PutImageRequestEnvelope.writeBody(request, buffer);\n" +
            "    }\n" +
            "\n" +
            "    @Override\n" +
            "    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)\n" +
            "    {\n" +
            "        PutImageRequestEnvelope.encode(request, clientCache, requestCache, buffer);\n" +
            "    }\n";
}
