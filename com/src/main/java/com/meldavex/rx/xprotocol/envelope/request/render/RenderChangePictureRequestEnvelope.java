/*
 * Converts a RENDER ChangePicture request between its parsed form and two byte formats: plain wire
 * bytes (readBody/writeBody) and a compressed bit stream (decode/encode) that relies on per-client
 * caches. The factory exposes these paths and can also rebuild a request for another session by
 * remapping its resource IDs and atom. Every path walks the valueMask bits in the same ascending
 * order, from 0x1 (repeat) to 0x1000 (componentAlpha). Each set bit contributes one 32-bit
 * attribute, and any bit above 0x1fff adds a trailing pad list. getSize follows the same rule, so
 * the size it gives matches what writeBody emits and what encode announces as the length.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPictureAttributes;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderChangePictureRequest;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;
import com.meldavex.rx.xserver.extensions.render.structures.PolyMode;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one RawRenderChangePictureRequest. The instance methods delegate to the static helpers,
 * passing the wrapped request.
 */
public final class RenderChangePictureRequestEnvelope
        extends XRequestEnvelope<RawRenderChangePictureRequest>
{

    /**
     * Shared factory that the request dispatch uses for RENDER requests whose minor opcode is
     * ChangePicture. It reports the request as carrying a sequence number and as not synchronous.
     */
    public static final IRequestFactory<RawRenderChangePictureRequest> factory = new IRequestFactory<RawRenderChangePictureRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return RenderOpCode.ChangePicture;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            return false;
        }

        // Wraps an already parsed request and does no validation.
        @Override
        public RenderChangePictureRequestEnvelope create(RawRenderChangePictureRequest raw)
        {
            return new RenderChangePictureRequestEnvelope(raw);
        }

        // The detail byte is ignored because this request keeps nothing in the header's detail
        // field.
        @Override
        public RenderChangePictureRequestEnvelope readBody(
                int clientIndex, long sequenceNumber, byte detail, int remaining,
                XByteBuffer readBuffer
                                                          )
                throws ErrorException
        {
            return RenderChangePictureRequestEnvelope.readBody(clientIndex, sequenceNumber, remaining, readBuffer);
        }

        // Delegates to the static decode, which reads the fields in the same order that encode
        // writes them.
        @Override
        public RenderChangePictureRequestEnvelope decode(
                long sequenceNumber, SequenceNumberQueueEntry sequenceCache,
                ForwarderClientState clientCache, XDecodeBuffer decodeBuffer
                                                        )
        {
            return RenderChangePictureRequestEnvelope.decode(sequenceNumber, sequenceCache, clientCache, decodeBuffer);
        }

        // Builds a copy of the request for a different session. Only the picture ID, the optional
        // alphaMap and clipMask IDs, and the optional dither atom are remapped. Every other
        // attribute, the valueMask and the pad are carried over as they are.
        @Override
        public RawRenderChangePictureRequest translate(
                RawRenderChangePictureRequest originalRequest,
                ITranslator translator
        )
        {
            // The target picture is always present, so it is always translated.
            int p1 = translator.translateXID(originalRequest.pid.value);
            RawPICTURE rawPID = new RawPICTURE(p1);

            // Stays null when bit 0x2 is clear, because the attribute is absent and there is no ID
            // to translate.
            RawPICTURE rawAlphaMap = null;
            if ((originalRequest.values.valueMask & 0x00000002) != 0)
            {
                rawAlphaMap = new RawPICTURE(translator.translateXID(originalRequest.values.alphaMap.value));
            }

            // Bit 0x40 selects clipMask, which is stored as a pixmap ID and read through its xid
            // field.
            RawPIXMAP rawClipMask = null;
            if ((originalRequest.values.valueMask & 0x00000040) != 0)
            {
                rawClipMask = new RawPIXMAP(translator.translateXID(originalRequest.values.clipMask.xid));
            }

            // Dither is an atom, not a resource ID, so it goes through translateAtom instead of
            // translateXID.
            RawATOM rawDither = null;
            if ((originalRequest.values.valueMask & 0x00000800) != 0)
            {
                rawDither = new RawATOM(translator.translateAtom(originalRequest.values.dither.value));
            }

            // The original valueMask is kept, so the new request serializes exactly the same set
            // of attributes as the original.
            RawPictureAttributes rawPA = new RawPictureAttributes(
                    originalRequest.values.valueMask, originalRequest.values.repeat, rawAlphaMap, originalRequest.values.alphaXOrigin, originalRequest.values.alphaYOrigin,
                    originalRequest.values.clipXOrigin, originalRequest.values.clipYOrigin, rawClipMask, originalRequest.values.graphicsExposure,
                    originalRequest.values.subwindowMode, originalRequest.values.polyEdge, originalRequest.values.polyMode, rawDither, originalRequest.values.componentAlpha
            );

            // The client index and sequence number come from the translator and not from the
            // original request, so the rebuilt request belongs to the translator's current
            // context.
            return new RawRenderChangePictureRequest(translator.getClientIndex(), translator.getSequenceNumber(), rawPID, rawPA, originalRequest.pad);
        }
    }; // end: factory

    /**
     * Returns the full request length in bytes. The fixed 12 bytes are the 4-byte header, the
     * picture ID and the valueMask. Each set attribute bit adds 4 bytes, so a valueMask of 0x41
     * (repeat plus clipMask) gives 12 + 4 + 4 = 20 bytes.
     */
    public static int getSize(RawRenderChangePictureRequest raw)
    {
        // The base is 12 whatever the valueMask holds, so a mask of 0 yields a 12-byte request
        // that carries no attributes.
        int size = 12;
        if ((raw.values.valueMask & 0x00000001) != 0) { size += 4; } // repeat
        if ((raw.values.valueMask & 0x00000002) != 0) { size += 4; } // alphaMap
        if ((raw.values.valueMask & 0x00000004) != 0) { size += 4; } // alphaXOrigin
        if ((raw.values.valueMask & 0x00000008) != 0) { size += 4; } // alphaYOrigin
        if ((raw.values.valueMask & 0x00000010) != 0) { size += 4; } // clipXOrigin
        if ((raw.values.valueMask & 0x00000020) != 0) { size += 4; } // clipYOrigin
        if ((raw.values.valueMask & 0x00000040) != 0) { size += 4; } // clipMask
        if ((raw.values.valueMask & 0x00000080) != 0) { size += 4; } // graphicsExposure
        if ((raw.values.valueMask & 0x00000100) != 0) { size += 4; } // subwindowMode
        if ((raw.values.valueMask & 0x00000200) != 0) { size += 4; } // polyEdge
        if ((raw.values.valueMask & 0x00000400) != 0) { size += 4; } // polyMode
        if ((raw.values.valueMask & 0x00000800) != 0) { size += 4; } // dither
        if ((raw.values.valueMask & 0x00001000) != 0) { size += 4; } // componentAlpha

        // mask bits above the known attributes mean trailing pad words
        if ((raw.values.valueMask & ~0x1fff) != 0) size += (raw.pad.length * 4); // pad

        // The result is always a multiple of 4, which lets encode send it as a word count with
        // size >> 2.
        return size;
    }
    /**
     * Builds a request directly from its fields. The caller must make sure that every attribute
     * selected by the valueMask is non-null where it is an object, and that pad is set when high
     * mask bits are present.
     */
    public static RenderChangePictureRequestEnvelope create(
            int clientIndex, long sequenceNumber, RawPICTURE picture,
            RawPictureAttributes values, int []pad
                                                           )
    {
        RawRenderChangePictureRequest raw =
                new RawRenderChangePictureRequest(
                        clientIndex, sequenceNumber, picture, values, pad);

        return new RenderChangePictureRequestEnvelope(raw);
    }
    /**
     * Parses the body that follows the request header. The fields are read in ascending mask-bit
     * order, which is the order that writeBody writes them and that getSize counts.
     */
    public static RenderChangePictureRequestEnvelope readBody(
            int clientIndex, long sequenceNumber, int remaining,
            XByteBuffer readBuffer
                                                             )
            throws ErrorException
    {
        int picture = readBuffer.getCARD32asInt(); // pid
        RawPICTURE rawPICTURE = new RawPICTURE(picture);

        // The mask determines how many of the following 32-bit words belong to this request. A
        // mismatch here would shift every later read.
        int valueMask = readBuffer.getCARD32asInt(); // valueMask

        // Attributes whose bit is clear are not on the wire. Integer attributes then default to 0
        // and ID or atom attributes default to null.
        int repeat = 0; // repeat
        if ((valueMask & 0x00000001) != 0) { repeat = readBuffer.getCARD32asInt(); }

        RawPICTURE alphaMap = null; // alphaMap
        if ((valueMask & 0x00000002) != 0)
        {
            int alpha = readBuffer.getCARD32asInt();
            alphaMap = new RawPICTURE(alpha);
        }

        int alphaXOrigin = 0; // alphaXOrigin
        if ((valueMask & 0x00000004) != 0) { alphaXOrigin = readBuffer.getCARD32asInt(); }

        int alphaYOrigin = 0; // alphaYOrigin
        if ((valueMask & 0x00000008) != 0) { alphaYOrigin = readBuffer.getCARD32asInt(); }

        int clipXOrigin = 0; // clipXOrigin
        if ((valueMask & 0x00000010) != 0) { clipXOrigin = readBuffer.getCARD32asInt(); }

        int clipYOrigin = 0; // clipYOrigin
        if ((valueMask & 0x00000020) != 0) { clipYOrigin = readBuffer.getCARD32asInt(); }

        RawPIXMAP clipMask = null; // clipMask
        if ((valueMask & 0x00000040) != 0)
        {
            int rawClipMask = readBuffer.getCARD32asInt();
            clipMask = new RawPIXMAP(rawClipMask);
        }

        int graphicsExposure = 0; // graphicsExposure
        if ((valueMask & 0x00000080) != 0) { graphicsExposure = readBuffer.getCARD32asInt(); }

        int subwindowMode = 0; // subwindowMode
        if ((valueMask & 0x00000100) != 0) { subwindowMode = readBuffer.getCARD32asInt(); }

        int polyEdge = 0; // polyEdge
        if ((valueMask & 0x00000200) != 0) { polyEdge = readBuffer.getCARD32asInt(); }

        int polyMode = 0; // polyMode
        if ((valueMask & 0x00000400) != 0) { polyMode = readBuffer.getCARD32asInt(); }

        RawATOM dither = null; // dither
        if ((valueMask & 0x00000800) != 0)
        {
            int rawDither = readBuffer.getCARD32asInt();
            dither = new RawATOM(rawDither);
        }

        int componentAlpha = 0; // componentAlpha
        if ((valueMask & 0x00001000) != 0) { componentAlpha = readBuffer.getCARD32asInt(); }

        RawPictureAttributes values = new RawPictureAttributes(
                valueMask, repeat, alphaMap, alphaXOrigin, alphaYOrigin,
                clipXOrigin, clipYOrigin, clipMask, graphicsExposure,
                subwindowMode, polyEdge, polyMode, dither, componentAlpha);

        // Remains null unless the valueMask has bits above the thirteen known attributes.
        int []pad = null; // pad

        if ((values.valueMask & ~0x1fff) != 0)
        {
            // The pad length is derived from the remaining request length and the attributes
            // already consumed, so that the read takes up whatever the request still holds.
            pad = new int[RawRenderChangePictureRequest.getPadLength(remaining, values)];
            readBuffer.getLISTofINT32(pad);
        }

        RawRenderChangePictureRequest raw =
                new RawRenderChangePictureRequest(
                        clientIndex, sequenceNumber, rawPICTURE, values, pad);

        return new RenderChangePictureRequestEnvelope(raw);
    }
    /**
     * Writes the body in the same field order that readBody parses: the picture ID, the mask, then
     * one 32-bit value for each set bit. With a mask of 0x41 this writes the picture ID, the mask,
     * repeat and clipMask.xid, which is 16 bytes.
     */
    public static void writeBody(
            RawRenderChangePictureRequest raw, XByteBuffer writeBuffer
                                )
    {
        // Encode Fields
        writeBuffer.putCARD32asInt(raw.pid.value);
        // The mask has to be written before the attributes so that a reader knows which words
        // follow.
        writeBuffer.putCARD32asInt(raw.values.valueMask);
        if ((raw.values.valueMask & 0x00000001) != 0) { writeBuffer.putCARD32asInt(raw.values.repeat); }
        if ((raw.values.valueMask & 0x00000002) != 0) { writeBuffer.putCARD32asInt(raw.values.alphaMap.value); }
        if ((raw.values.valueMask & 0x00000004) != 0) { writeBuffer.putCARD32asInt(raw.values.alphaXOrigin); }
        if ((raw.values.valueMask & 0x00000008) != 0) { writeBuffer.putCARD32asInt(raw.values.alphaYOrigin); }
        if ((raw.values.valueMask & 0x00000010) != 0) { writeBuffer.putCARD32asInt(raw.values.clipXOrigin); }
        if ((raw.values.valueMask & 0x00000020) != 0) { writeBuffer.putCARD32asInt(raw.values.clipYOrigin); }
        if ((raw.values.valueMask & 0x00000040) != 0) { writeBuffer.putCARD32asInt(raw.values.clipMask.xid); }
        if ((raw.values.valueMask & 0x00000080) != 0) { writeBuffer.putCARD32asInt(raw.values.graphicsExposure); }
        if ((raw.values.valueMask & 0x00000100) != 0) { writeBuffer.putCARD32asInt(raw.values.subwindowMode); }
        if ((raw.values.valueMask & 0x00000200) != 0) { writeBuffer.putCARD32asInt(raw.values.polyEdge); }
        if ((raw.values.valueMask & 0x00000400) != 0) { writeBuffer.putCARD32asInt(raw.values.polyMode); }
        if ((raw.values.valueMask & 0x00000800) != 0) { writeBuffer.putCARD32asInt(raw.values.dither.value); }
        if ((raw.values.valueMask & 0x00001000) != 0) { writeBuffer.putCARD32asInt(raw.values.componentAlpha); }
        // The pad list is written only under the same high-bit test that getSize and readBody use,
        // which keeps the three of them in agreement.
        if ((raw.values.valueMask & ~0x1fff) != 0) { writeBuffer.putLISTofINT32(raw.pad); }
    }
    /**
     * Reverses encode, reading from the compressed stream in the identical order. Any change to
     * the order, the bit widths or the caches used must be made on both sides, or every later
     * field in the stream is misread.
     */
    public static RenderChangePictureRequestEnvelope decode(
            long sequenceNumber, SequenceNumberQueueEntry sequenceCache,
            ForwarderClientState clientCache, XDecodeBuffer decodeBuffer
                                                           )
    {
        // Holds the length value written by encode. It is needed only to work out the pad length
        // at the end.
        int size = decodeBuffer.decodeLength();
        // A leading flag bit chooses the width. A flag of 0 means the ID was small enough to fit
        // in 29 bits, and a flag of 1 means the full 32 bits follow.
        int pid = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(32) : decodeBuffer.decodeCARD32asInt(29);

        RawPICTURE rawPICTURE = new RawPICTURE(pid);

        // The mask is read in full because it controls which of the later decode steps run.
        int valueMask = decodeBuffer.decodeCARD32asInt();

        int repeat = 0; // repeat
        // Enumerated attributes are decoded against their enum class, which mirrors
        // encodeENUMasInt in encode.
        if ((valueMask & 0x00000001) != 0) { repeat = decodeBuffer.decodeENUMasInt(Repeat.class); }

        RawPICTURE alphaMap = null; // alphaMap
        if ((valueMask & 0x00000002) != 0)
        {
            int alpha = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(32) : decodeBuffer.decodeCARD32asInt(29);
            alphaMap = new RawPICTURE(alpha);
        }

        int alphaXOrigin = 0; // alphaXOrigin
        // Origins use 16 bits when the flag is 0. A value such as 100 travels in 16 bits, while a
        // negative value such as -1 sets high bits and therefore takes the 32-bit form.
        if ((valueMask & 0x00000004) != 0) { alphaXOrigin = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(32) : decodeBuffer.decodeCARD32asInt(16); }

        int alphaYOrigin = 0; // alphaYOrigin
        if ((valueMask & 0x00000008) != 0) { alphaYOrigin = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(32) : decodeBuffer.decodeCARD32asInt(16); }

        int clipXOrigin = 0; // clipXOrigin
        if ((valueMask & 0x00000010) != 0) { clipXOrigin = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(32) : decodeBuffer.decodeCARD32asInt(16); }

        int clipYOrigin = 0; // clipYOrigin
        if ((valueMask & 0x00000020) != 0) { clipYOrigin = (decodeBuffer.readLowOrderNBits(1) == 1) ? decodeBuffer.decodeCARD32asInt(32) : decodeBuffer.decodeCARD32asInt(16); }

        RawPIXMAP clipMask = null; // clipMask
        if ((valueMask & 0x00000040) != 0)
        {
            // clipMask goes through the shared drawableCache. encode must update that same cache
            // in the same order, so that both ends hold matching state.
            int rawClipMask = (decodeBuffer.readLowOrderNBits(1) == 1)
                    ? decodeBuffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32)
                    : decodeBuffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29)                        ;
            clipMask = new RawPIXMAP(rawClipMask);
        }

        int graphicsExposure = 0; // graphicsExposure
        if ((valueMask & 0x00000080) != 0) { graphicsExposure = decodeBuffer.decodeENUMasInt(XBoolean.class); }

        int subwindowMode = 0; // subwindowMode
        if ((valueMask & 0x00000100) != 0) { subwindowMode = decodeBuffer.decodeENUMasInt(SubwindowMode.class); }

        int polyEdge = 0; // polyEdge
        if ((valueMask & 0x00000200) != 0) { polyEdge = decodeBuffer.decodeENUMasInt(PolyEdge.class); }

        int polyMode = 0; // polyMode
        if ((valueMask & 0x00000400) != 0) { polyMode = decodeBuffer.decodeENUMasInt(PolyMode.class); }

        RawATOM dither = null; // dither
        if ((valueMask & 0x00000800) != 0)
        {
            // The named int cache is looked up by key string and arguments. encode uses the same
            // key and the same arguments, so both ends keep one cache for this field.
            int rawDither = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawRenderChangePictureRequest.values.dither.value", 0, 7), 32, 7);
            dither = new RawATOM(rawDither);
        }

        int componentAlpha = 0; // componentAlpha
        if ((valueMask & 0x00001000) != 0) { componentAlpha = decodeBuffer.decodeENUMasInt(XBoolean.class); }

        RawPictureAttributes values = new RawPictureAttributes(
                valueMask, repeat, alphaMap, alphaXOrigin, alphaYOrigin,
                clipXOrigin, clipYOrigin, clipMask, graphicsExposure,
                subwindowMode, polyEdge, polyMode, dither, componentAlpha);

        int []pad = null; // pad

        // The pad length comes from the decoded length together with the attributes, in the same
        // way that readBody derives it from remaining.
        if ((values.valueMask & ~0x1fff) != 0) pad = decodeBuffer.decodeLISTofINT32(RawRenderChangePictureRequest.getPadLength(size, values));

        // The client index is taken from the client state, because the compressed stream does not
        // carry it.
        RawRenderChangePictureRequest raw =
                new RawRenderChangePictureRequest(
                        clientCache.index, sequenceNumber, rawPICTURE, values, pad);

        return new RenderChangePictureRequestEnvelope(raw);
    }
    /**
     * Writes the request into the compressed stream, first the length in words and then each
     * present field. XIDs and origins are given a 1-bit flag followed by either a short or a
     * full-width value, and some fields also update shared caches that decode must mirror.
     */
    public static void encode(
            RawRenderChangePictureRequest raw, ForwarderClientState clientCache,
            SequenceNumberQueueEntry sequenceCache, XEncodeBuffer encodeBuffer
                             )
    {
        int size = getSize(raw);
        // The length is sent in 4-byte words. For the 20-byte example in getSize, that means 5
        // words.
        encodeBuffer.encodeLength(size >> 2);

        // Encode Fields

        if ((raw.pid.value & 0xE0000000) != 0)
        {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(raw.pid.value, 32);
        }
        else
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(raw.pid.value, 29);
        }

        // The mask is written with no width argument, matching the plain decodeCARD32asInt call in
        // decode.
        encodeBuffer.encodeCARD32asInt(raw.values.valueMask);

        if ((raw.values.valueMask & 0x00000001) != 0) {encodeBuffer.encodeENUMasInt(raw.values.repeat, Repeat.class); }

        if ((raw.values.valueMask & 0x00000002) != 0)
        {
            // alphaMap follows the same 29-bit or 32-bit rule as the picture ID. It is reached
            // only when bit 0x2 is set, which is when alphaMap must be non-null.
            if ((raw.values.alphaMap.value & 0xE0000000) != 0)
            {
                encodeBuffer.writeLowOrderNBits(1, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.alphaMap.value, 32);
            }
            else
            {
                encodeBuffer.writeLowOrderNBits(0, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.alphaMap.value, 29);
            }
        }

        if ((raw.values.valueMask & 0x00000004) != 0)
        {
            // Values whose upper 16 bits are clear fit in 16 bits, so any value from 0 to 65535
            // uses the short form.
            if ((raw.values.alphaXOrigin & 0xFFFF0000) != 0)
            {
                encodeBuffer.writeLowOrderNBits(1, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.alphaXOrigin, 32);
            }
            else
            {
                encodeBuffer.writeLowOrderNBits(0, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.alphaXOrigin, 16);
            }
        }

        if ((raw.values.valueMask & 0x00000008) != 0)
        {
            if ((raw.values.alphaYOrigin & 0xFFFF0000) != 0)
            {
                encodeBuffer.writeLowOrderNBits(1, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.alphaYOrigin, 32);
            }
            else
            {
                encodeBuffer.writeLowOrderNBits(0, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.alphaYOrigin, 16);
            }
        }

        if ((raw.values.valueMask & 0x00000010) != 0)
        {
            if ((raw.values.clipXOrigin & 0xFFFF0000) != 0)
            {
                encodeBuffer.writeLowOrderNBits(1, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.clipXOrigin, 32);
            }
            else
            {
                encodeBuffer.writeLowOrderNBits(0, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.clipXOrigin, 16);
            }
        }

        if ((raw.values.valueMask & 0x00000020) != 0)
        {
            if ((raw.values.clipYOrigin & 0xFFFF0000) != 0)
            {
                encodeBuffer.writeLowOrderNBits(1, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.clipYOrigin, 32);
            }
            else
            {
                encodeBuffer.writeLowOrderNBits(0, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.clipYOrigin, 16);
            }
        }

        if ((raw.values.valueMask & 0x00000040) != 0)
        {
            // Besides choosing the width, this call updates drawableCache. That is why decode has
            // to follow exactly the same branch order.
            if ((raw.values.clipMask.xid & 0xE0000000) != 0)
            {
                encodeBuffer.writeLowOrderNBits(1, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.clipMask.xid, clientCache.requestCache.drawableCache, 32);
            }
            else
            {
                encodeBuffer.writeLowOrderNBits(0, 1);
                encodeBuffer.encodeCARD32asInt(raw.values.clipMask.xid, clientCache.requestCache.drawableCache, 29);
            }
        }

        if ((raw.values.valueMask & 0x00000080) != 0) { encodeBuffer.encodeENUMasInt(raw.values.graphicsExposure, XBoolean.class); }

        if ((raw.values.valueMask & 0x00000100) != 0) { encodeBuffer.encodeENUMasInt(raw.values.subwindowMode, SubwindowMode.class); }

        if ((raw.values.valueMask & 0x00000200) != 0) { encodeBuffer.encodeENUMasInt(raw.values.polyEdge, PolyEdge.class); }

        if ((raw.values.valueMask & 0x00000400) != 0) { encodeBuffer.encodeENUMasInt(raw.values.polyMode, PolyMode.class); }

        // Dither uses the keyed int cache with the same key and arguments as in decode. Changing
        // either side alone would desynchronize the stream.
        if ((raw.values.valueMask & 0x00000800) != 0) { encodeBuffer.encodeCARD32asInt(raw.values.dither.value, clientCache.requestCache.getIntCache("RawRenderChangePictureRequest.values.dither.value", 0, 7), 32, 7); }

        if ((raw.values.valueMask & 0x00001000) != 0) { encodeBuffer.encodeENUMasInt(raw.values.componentAlpha, XBoolean.class); }

        // The pad list is written only when high mask bits are set. decode uses the same test to
        // decide whether to read it.
        if ((raw.values.valueMask & ~0x1fff) != 0) encodeBuffer.encodeLISTofINT32(raw.pad);
    }

    /**
     * Does nothing more than hand the parsed request to the base envelope.
     */
    public RenderChangePictureRequestEnvelope(RawRenderChangePictureRequest raw)
    {
        super(raw);
    }
    /**
     * Reports the size for the wrapped request, using the same valueMask rules as the static
     * getSize.
     */
    @Override
    public int getSize()
    {
        return getSize(this.request);
    }
    /**
     * Reserves the exact body size before writing into the buffer.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
    {
        // The 4 bytes removed here are the header, which the static writeBody does not write. What
        // is left covers the picture ID, the mask, the attributes and any pad.
        int size = getSize() - 4;
        final XByteBuffer writeBuffer = outputBuffer.need(size);
        writeBody(request, writeBuffer);
    }
    /**
     * Compresses the wrapped request through the static encode, using the caller's client state
     * and encode buffer.
     */
    @Override
    public void encode(
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry sequenceCache,
            XEncodeBuffer encodeBuffer
                      )
    {
        encode(request, clientCache, sequenceCache, encodeBuffer);
    }
}
