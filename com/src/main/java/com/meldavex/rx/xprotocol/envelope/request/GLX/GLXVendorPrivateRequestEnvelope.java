/*
 * Serializes the GLX VendorPrivate request, which carries a vendor opcode, a context tag and a
 * body whose layout depends on that opcode. Four static codecs form two pairs: readBody/writeBody
 * work on the raw byte buffer, and decode/encode work on the bit-level compressed stream. getSize
 * is shared by both pairs, so every opcode branch in it must match the fields the codecs write.
 * Each codec tests the opcode once per kind, so at most one sub-structure is filled and all others
 * stay null, or 0 for swapIntervalSGIX. The factory ties these codecs to the GLX major opcode and
 * also rewrites resource IDs during translation.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLXSwapIntervalEXTData;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_BindTexImageEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PBUFFER;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_ReleaseTexImageEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AttributePair;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_BindBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreatePbufferSGIX;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteBuffers;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteProgramsARB;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteTextures;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DestroyPbuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_LockArrays;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_UnlockArrays;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawVendorOpCode;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXVendorOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;

/**
 * Envelope that wraps one RawGLXVendorPrivateRequest; the instance methods delegate to the static
 * codecs with the wrapped request.
 */
public final class GLXVendorPrivateRequestEnvelope extends XRequestEnvelope<RawGLXVendorPrivateRequest> {

    /**
     * Bounds a count read from the wire by the number of 4-byte words the request length leaves
     * for it, and throws BufferUnderflowException when the count is negative or larger. The arrays
     * are allocated only after this check, so a bogus count cannot size them beyond the claimed
     * length. Example: length 7 for DeleteTextures leaves 7 - 4 = 3 words, so n = 3 passes and n =
     * 4 or n = -1 throws.
     */
    private static int checkCount(int count, int available) {
        if (count < 0 || count > available) {
            throw new BufferUnderflowException();
        }
        return count;
    }

    /**
     * Computes the full request size in bytes, including the 4 header bytes that writeBody does
     * not write itself. Opcodes with no branch here, such as unknown vendor codes, stay at 12.
     */
    public static int getSize(RawGLXVendorPrivateRequest request) {
        // The 12 bytes are the 4 header bytes plus vendorCode and tag, which every opcode carries.
        int size = 12;

        if (request.vpCode.getOpCode() == GLXVendorOpCode.DeleteTextures) {
            // The 4 bytes hold n, and each texture adds one CARD32. Example: 3 textures gives 12 +
            // 4 + 12 = 28 bytes, which is 7 words.
            size += 4;
            size += 4 * request.deleteTextures.textures.length;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DeleteProgramsARB) {
            size += 4;
            size += 4 * request.deleteProgramsARB.programs.length;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalEXT) {
            size += 8;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.BindBufferSUN) {
            size += 8;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DeleteBuffersSUN) {
            size += 4;
            size += 4 * request.deleteBuffers.buffers.length;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.BindTexImageEXT) {
            // The 12 bytes hold drawable, buffer and numAttrs; data already holds both halves of
            // each pair, so it is counted at 4 bytes per int and not per pair.
            size += 12;
            size += 4 * request.bindTexImage.attributes.data.length;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.ReleaseTexImageEXT) {
            size += 8;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.LockArrays) {
            size += 8;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.UnlockArrays) {
            // UnlockArrays has no body beyond vendorCode and tag.
            size += 0;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalSGI) {
            size += 4;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.CreatePBuffer) {
            // The 20 bytes hold screen, fbid, pbid, width and height, and each attribute pair adds
            // a name and a value of 4 bytes each. Example: 2 pairs gives 12 + 20 + 16 = 48 bytes.
            size += 20;
            size += 8 * request.createPbufferSGIX.attrs.length;
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DestroyPBuffer) {
            size += 4;
        }

        return size;
    }

    public static GLXVendorPrivateRequestEnvelope create(int clientIndex, long sequenceNumber, RawVendorOpCode vpCode, int tag, RawGL_DeleteTextures deleteTextures, RawGL_DeleteProgramsARB deleteProgramsARB, RawGLXSwapIntervalEXTData swapInterval, RawGL_BindBuffer bindBuffer, RawGL_DeleteBuffers deleteBuffers, RawGLX_BindTexImageEXT bindTexImage, RawGLX_ReleaseTexImageEXT releaseTexImage, RawGL_LockArrays lockArrays, RawGL_UnlockArrays unlockArrays, int swapIntervalSGIX, RawGL_CreatePbufferSGIX createPbufferSGIX, RawGL_DestroyPbuffer destroyPbuffer) {
        RawGLXVendorPrivateRequest request = new RawGLXVendorPrivateRequest(clientIndex, sequenceNumber, vpCode, tag, deleteTextures, deleteProgramsARB, swapInterval, bindBuffer, deleteBuffers, bindTexImage, releaseTexImage, lockArrays, unlockArrays, swapIntervalSGIX, createPbufferSGIX, destroyPbuffer);
        return new GLXVendorPrivateRequestEnvelope(request);
    }

    /**
     * Parses the request body after the header from a raw byte buffer. length is the request
     * length in 4-byte words including the header, and it is used only to bound list counts and to
     * derive the CreatePBuffer pair count. Fields are read strictly in wire order, so the branch
     * order here must match writeBody.
     */
    public static GLXVendorPrivateRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {

        int vendorCode;
        RawVendorOpCode vpCode;
        int tag;
        RawGL_DeleteTextures deleteTextures;
        RawGL_DeleteProgramsARB deleteProgramsARB;
        RawGLXSwapIntervalEXTData swapInterval;
        RawGL_BindBuffer bindBuffer;
        RawGL_DeleteBuffers deleteBuffers;
        RawGLX_BindTexImageEXT bindTexImage;
        RawGLX_ReleaseTexImageEXT releaseTexImage;
        RawGL_LockArrays lockArrays;
        RawGL_UnlockArrays unlockArrays;
        int swapIntervalSGIX;
        RawGL_CreatePbufferSGIX createPbufferSGIX;
        RawGL_DestroyPbuffer destroyPbuffer;
        // vendorCode and tag are always read first; the opcode derived from vendorCode then
        // selects which of the blocks below consumes more bytes. For an opcode no block handles,
        // nothing is read after the tag.
        vendorCode = buffer.getCARD32asInt();
        vpCode = new RawVendorOpCode(vendorCode);
        tag = buffer.getCARD32asInt();
        if (vpCode.getOpCode() == GLXVendorOpCode.DeleteTextures) {
            int n;
            int[] textures;
            // n is read as a signed INT32, so a value with the top bit set becomes negative and is
            // rejected by checkCount. The 4 words before the list are header, vendorCode, tag and
            // n.
            n = buffer.getINT32();
            textures = new int[checkCount(n, length - 4)];
            buffer.getLISTofCARD32asInt(textures);
            deleteTextures = new RawGL_DeleteTextures(n, textures);
        } else {
            deleteTextures = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.DeleteProgramsARB) {
            int n;
            int[] programs;
            n = buffer.getINT32();
            programs = new int[checkCount(n, length - 4)];
            buffer.getLISTofCARD32asInt(programs);
            deleteProgramsARB = new RawGL_DeleteProgramsARB(n, programs);
        } else {
            deleteProgramsARB = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalEXT) {
            int id;
            RawGLX_DRAWABLE drawable;
            int interval;
            id = buffer.getCARD32asInt();
            drawable = new RawGLX_DRAWABLE(id);
            interval = buffer.getINT32();
            swapInterval = new RawGLXSwapIntervalEXTData(drawable, interval);
        } else {
            swapInterval = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.BindBufferSUN) {
            int target;
            int buffer0;
            target = buffer.getCARD32asInt();
            buffer0 = buffer.getCARD32asInt();
            bindBuffer = new RawGL_BindBuffer(target, buffer0);
        } else {
            bindBuffer = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.DeleteBuffersSUN) {
            int n;
            int[] buffers;
            n = buffer.getINT32();
            // The array is sized by the checked count, and the stored n is the raw value; the two
            // are equal whenever checkCount returns.
            buffers = new int[checkCount(n, length - 4)];
            buffer.getLISTofCARD32asInt(buffers);
            deleteBuffers = new RawGL_DeleteBuffers(n, buffers);
        } else {
            deleteBuffers = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.BindTexImageEXT) {
            int id;
            RawGLX_DRAWABLE drawable;
            int buffer0;
            int numAttrs;
            int[] data;
            RawLISTofATTRIBUTE_PAIR attributes;
            id = buffer.getCARD32asInt();
            drawable = new RawGLX_DRAWABLE(id);
            buffer0 = buffer.getINT32();
            // numAttrs counts pairs, while data holds two ints per pair.
            numAttrs = buffer.getCARD32asInt();
            // Six words precede the list: header, vendorCode, tag, drawable, buffer and numAttrs.
            // The remaining words are halved to give the maximum pair count, and the checked count
            // is doubled back to ints. Example: length 10 leaves 4 words, so at most 2 pairs;
            // numAttrs = 2 then allocates and reads 4 ints.
            data = new int[checkCount(numAttrs, (length - 6) >> 1) << 1];
            buffer.getLISTofCARD32asInt(data);
            attributes = new RawLISTofATTRIBUTE_PAIR(numAttrs, data);
            bindTexImage = new RawGLX_BindTexImageEXT(drawable, buffer0, attributes);
        } else {
            bindTexImage = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.ReleaseTexImageEXT) {
            int id;
            RawGLX_DRAWABLE drawable;
            int buffer0;
            id = buffer.getCARD32asInt();
            drawable = new RawGLX_DRAWABLE(id);
            buffer0 = buffer.getINT32();
            releaseTexImage = new RawGLX_ReleaseTexImageEXT(drawable, buffer0);
        } else {
            releaseTexImage = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.LockArrays) {
            int first;
            int size;
            first = buffer.getINT32();
            size = buffer.getINT32();
            lockArrays = new RawGL_LockArrays(first, size);
        } else {
            lockArrays = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.UnlockArrays) {
            unlockArrays = new RawGL_UnlockArrays();
        } else {
            unlockArrays = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalSGI) {
            // Only this opcode reads the value; for every other opcode it is left at 0.
            swapIntervalSGIX = buffer.getCARD32asInt();
        } else {
            swapIntervalSGIX = 0;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.CreatePBuffer) {
            int screen;
            int fbid0;
            RawFBCONFIG fbid;
            int pbid0;
            RawGLX_PBUFFER pbid;
            int width;
            int height;
            RawGL_AttributePair[] attrs;
            screen = buffer.getINT32();
            fbid0 = buffer.getCARD32asInt();
            fbid = new RawFBCONFIG(fbid0);
            pbid0 = buffer.getCARD32asInt();
            pbid = new RawGLX_PBUFFER(pbid0);
            width = buffer.getCARD32asInt();
            height = buffer.getCARD32asInt();
            // There is no count field on the wire, so the pair count comes from the words left
            // after the 8 fixed words (header, vendorCode, tag, screen, fbid, pbid, width,
            // height). Each pair takes two words. Example: length 12 leaves 4 words, which gives 2
            // pairs; with an odd remainder the shift drops the last word from the count.
            attrs = new RawGL_AttributePair[(length - 8) >> 1];
            // Lists of 11 or more pairs are read with one bulk get of 8 bytes per pair and
            // assembled by hand, while shorter lists are read one CARD32 at a time. Both paths
            // consume the same bytes and produce the same pairs.
            if (attrs.length >= 11) {
                byte[] bytes;
                int index;
                index = 0;
                bytes = new byte[(8 * attrs.length)];
                buffer.get(bytes);
                // The bytes are assembled in the buffer's own byte order so that the result equals
                // what getCARD32asInt would return for the same four bytes.
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int i = 0; i < attrs.length; i++) {
                        int name;
                        int value;
                        // Each byte is masked with 0xFF before shifting so sign extension cannot
                        // set the upper bits. Example: little-endian bytes 0x01 0x02 0x00 0x80
                        // give 0x80000201.
                        name = (((int) bytes[index++]) & 0xFF) | ((((int) bytes[index++]) & 0xFF) << 8) | ((((int) bytes[index++]) & 0xFF) << 16) | ((((int) bytes[index++]) & 0xFF) << 24);
                        value = (((int) bytes[index++]) & 0xFF) | ((((int) bytes[index++]) & 0xFF) << 8) | ((((int) bytes[index++]) & 0xFF) << 16) | ((((int) bytes[index++]) & 0xFF) << 24);
                        attrs[i] = new RawGL_AttributePair(name, value);
                    }
                } else {
                    for (int i = 0; i < attrs.length; i++) {
                        int name;
                        int value;
                        // The big-endian path puts the first byte in the top position. Example:
                        // 0x00 0x00 0x01 0x02 gives 0x00000102.
                        name = ((((int) bytes[index++]) & 0xFF) << 24) | ((((int) bytes[index++]) & 0xFF) << 16) | ((((int) bytes[index++]) & 0xFF) << 8) | (((int) bytes[index++]) & 0xFF);
                        value = ((((int) bytes[index++]) & 0xFF) << 24) | ((((int) bytes[index++]) & 0xFF) << 16) | ((((int) bytes[index++]) & 0xFF) << 8) | (((int) bytes[index++]) & 0xFF);
                        attrs[i] = new RawGL_AttributePair(name, value);
                    }
                }
            } else {
                for (int i = 0; i < attrs.length; i++) {
                    int name;
                    int value;
                    name = buffer.getCARD32asInt();
                    value = buffer.getCARD32asInt();
                    attrs[i] = new RawGL_AttributePair(name, value);
                }
            }
            createPbufferSGIX = new RawGL_CreatePbufferSGIX(screen, fbid, pbid, width, height, attrs);
        } else {
            createPbufferSGIX = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.DestroyPBuffer) {
            int pbid0;
            RawGLX_PBUFFER pbid;
            pbid0 = buffer.getCARD32asInt();
            pbid = new RawGLX_PBUFFER(pbid0);
            destroyPbuffer = new RawGL_DestroyPbuffer(pbid);
        } else {
            destroyPbuffer = null;
        }

        // Every sub-structure not chosen by the opcode is null here, so code reading the request
        // must test vpCode before dereferencing a field.
        RawGLXVendorPrivateRequest request = new RawGLXVendorPrivateRequest(clientIndex, sequenceNumber, vpCode, tag, deleteTextures, deleteProgramsARB, swapInterval, bindBuffer, deleteBuffers, bindTexImage, releaseTexImage, lockArrays, unlockArrays, swapIntervalSGIX, createPbufferSGIX, destroyPbuffer);
        return new GLXVendorPrivateRequestEnvelope(request);
    }

    /**
     * Writes the body in exactly the order readBody reads it, covering everything getSize counts
     * except the first 4 bytes. Writing any field that getSize does not count would overrun the
     * space that the instance writeBody reserves.
     */
    public static void writeBody(RawGLXVendorPrivateRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.vpCode.vendorCode);
        buffer.putCARD32asInt(request.tag);
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DeleteTextures) {
            // The stored n is written, not the array length; getSize counts the array length, so
            // the two must agree for the sizes to match.
            buffer.putINT32(request.deleteTextures.n);
            buffer.putLISTofCARD32asInt(request.deleteTextures.textures);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DeleteProgramsARB) {
            buffer.putINT32(request.deleteProgramsARB.n);
            buffer.putLISTofCARD32asInt(request.deleteProgramsARB.programs);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalEXT) {
            buffer.putCARD32asInt(request.swapInterval.gid.id);
            buffer.putINT32(request.swapInterval.interval);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.BindBufferSUN) {
            buffer.putCARD32asInt(request.bindBuffer.target);
            buffer.putCARD32asInt(request.bindBuffer.buffer);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DeleteBuffersSUN) {
            buffer.putINT32(request.deleteBuffers.n);
            buffer.putLISTofCARD32asInt(request.deleteBuffers.buffers);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.BindTexImageEXT) {
            buffer.putCARD32asInt(request.bindTexImage.drawable.id);
            buffer.putINT32(request.bindTexImage.buffer);
            buffer.putCARD32asInt(request.bindTexImage.attributes.numAttrs);
            buffer.putLISTofCARD32asInt(request.bindTexImage.attributes.data);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.ReleaseTexImageEXT) {
            buffer.putCARD32asInt(request.releaseTexImage.drawable.id);
            buffer.putINT32(request.releaseTexImage.buffer);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.LockArrays) {
            buffer.putINT32(request.lockArrays.first);
            buffer.putINT32(request.lockArrays.size);
        }
        // UnlockArrays writes nothing after the tag, which matches the 0 bytes getSize adds.
        if (request.vpCode.getOpCode() == GLXVendorOpCode.UnlockArrays) {
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalSGI) {
            buffer.putCARD32asInt(request.swapIntervalSGIX);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.CreatePBuffer) {
            buffer.putINT32(request.createPbufferSGIX.screen);
            buffer.putCARD32asInt(request.createPbufferSGIX.fbid.xid);
            buffer.putCARD32asInt(request.createPbufferSGIX.pbid.xid);
            buffer.putCARD32asInt(request.createPbufferSGIX.width);
            buffer.putCARD32asInt(request.createPbufferSGIX.height);
            // Mirrors the 11-pair threshold in readBody: long lists are packed into one byte array
            // and written with a single put, short lists are written one value at a time. Both
            // give the same bytes on the wire.
            if (request.createPbufferSGIX.attrs.length >= 11) {
                byte[] bytes;
                int index;
                index = 0;
                bytes = new byte[(8 * request.createPbufferSGIX.attrs.length)];
                // Shifting and casting to byte keeps the low 8 bits of each shift. Example: name
                // 0x00000102 in little-endian order yields 0x02 0x01 0x00 0x00.
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int i = 0; i < request.createPbufferSGIX.attrs.length; i++) {
                        bytes[index++] = (byte) request.createPbufferSGIX.attrs[i].name;
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].name >> 8);
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].name >> 16);
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].name >> 24);
                        bytes[index++] = (byte) request.createPbufferSGIX.attrs[i].value;
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].value >> 8);
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].value >> 16);
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].value >> 24);
                    }
                } else {
                    for (int i = 0; i < request.createPbufferSGIX.attrs.length; i++) {
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].name >> 24);
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].name >> 16);
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].name >> 8);
                        bytes[index++] = (byte) request.createPbufferSGIX.attrs[i].name;
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].value >> 24);
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].value >> 16);
                        bytes[index++] = (byte) (request.createPbufferSGIX.attrs[i].value >> 8);
                        bytes[index++] = (byte) request.createPbufferSGIX.attrs[i].value;
                    }
                }
                buffer.put(bytes);
            } else {
                for (int i = 0; i < request.createPbufferSGIX.attrs.length; i++) {
                    buffer.putCARD32asInt(request.createPbufferSGIX.attrs[i].name);
                    buffer.putCARD32asInt(request.createPbufferSGIX.attrs[i].value);
                }
            }
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DestroyPBuffer) {
            buffer.putCARD32asInt(request.destroyPbuffer.pbid.xid);
        }
    }

    /**
     * Registers this envelope under the GLX major opcode and the VendorPrivate minor opcode. The
     * factory's methods route raw parsing, compressed decoding and translation to the static
     * methods of this class.
     */
    public static final IRequestFactory<RawGLXVendorPrivateRequest> factory = new IRequestFactory<RawGLXVendorPrivateRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_VendorPrivate;
        }

        // Requests of this kind consume a sequence number, and they are declared non-synchronous.
        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public GLXVendorPrivateRequestEnvelope create(RawGLXVendorPrivateRequest request) {
            return new GLXVendorPrivateRequestEnvelope(request);
        }

        // The header detail byte is not passed on, because readBody takes no use of it.
        public GLXVendorPrivateRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLXVendorPrivateRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        public GLXVendorPrivateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXVendorPrivateRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Rebuilds the request for another connection by mapping every resource ID through the
        // translator: drawables for SwapIntervalEXT, BindTexImageEXT and ReleaseTexImageEXT, both
        // fbid and pbid for CreatePBuffer, and pbid for DestroyPBuffer. Sub-structures without
        // IDs, such as the texture lists, lock ranges and the attribute data, are passed on as the
        // same object references. Client index and sequence number come from the translator, not
        // from the source request.
        public RawGLXVendorPrivateRequest translate(RawGLXVendorPrivateRequest request, ITranslator translator) {
            RawGLXSwapIntervalEXTData swapInterval;
            RawGLX_BindTexImageEXT bindTexImage;
            RawGLX_ReleaseTexImageEXT releaseTexImage;
            RawGL_CreatePbufferSGIX createPbufferSGIX;
            RawGL_DestroyPbuffer destroyPbuffer;

            // A new drawable and a new data object are built rather than changing the incoming
            // request, so the source request keeps its original IDs.
            if (request.vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalEXT) {
                int id = translator.translateXID(request.swapInterval.gid.id);
                RawGLX_DRAWABLE drawable = new RawGLX_DRAWABLE(id);
                swapInterval = new RawGLXSwapIntervalEXTData(drawable, request.swapInterval.interval);
            } else {
                swapInterval = null;
            }
            if (request.vpCode.getOpCode() == GLXVendorOpCode.BindTexImageEXT) {
                int id = translator.translateXID(request.bindTexImage.drawable.id);
                RawGLX_DRAWABLE drawable = new RawGLX_DRAWABLE(id);
                bindTexImage = new RawGLX_BindTexImageEXT(drawable, request.bindTexImage.buffer, request.bindTexImage.attributes);
            } else {
                bindTexImage = null;
            }
            if (request.vpCode.getOpCode() == GLXVendorOpCode.ReleaseTexImageEXT) {
                int id = translator.translateXID(request.releaseTexImage.drawable.id);
                RawGLX_DRAWABLE drawable = new RawGLX_DRAWABLE(id);
                releaseTexImage = new RawGLX_ReleaseTexImageEXT(drawable, request.releaseTexImage.buffer);
            } else {
                releaseTexImage = null;
            }
            // The one id variable is reused for both translations, so fbid must be wrapped before
            // id is overwritten with the translated pbid.
            if (request.vpCode.getOpCode() == GLXVendorOpCode.CreatePBuffer) {
                int id = translator.translateXID(request.createPbufferSGIX.fbid.xid);
                RawFBCONFIG fbid = new RawFBCONFIG(id);
                id = translator.translateXID(request.createPbufferSGIX.pbid.xid);
                RawGLX_PBUFFER pbid = new RawGLX_PBUFFER(id);
                createPbufferSGIX = new RawGL_CreatePbufferSGIX(request.createPbufferSGIX.screen, fbid, pbid, request.createPbufferSGIX.width, request.createPbufferSGIX.height, request.createPbufferSGIX.attrs);
            } else {
                createPbufferSGIX = null;
            }
            if (request.vpCode.getOpCode() == GLXVendorOpCode.DestroyPBuffer) {
                int id = translator.translateXID(request.destroyPbuffer.pbid.xid);
                RawGLX_PBUFFER pbid = new RawGLX_PBUFFER(id);
                destroyPbuffer = new RawGL_DestroyPbuffer(pbid);
            } else {
                destroyPbuffer = null;
            }
            // vpCode, tag and the ID-free sub-structures are copied as they are, so the translated
            // request encodes to the same body apart from the remapped IDs.
            return new RawGLXVendorPrivateRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.vpCode, request.tag, request.deleteTextures, request.deleteProgramsARB, swapInterval, request.bindBuffer, request.deleteBuffers, bindTexImage, releaseTexImage, request.lockArrays, request.unlockArrays, request.swapIntervalSGIX, createPbufferSGIX, destroyPbuffer);
        }
    };

    /**
     * Reverse of encode: it reads from the compressed stream in exactly the order encode writes,
     * starting with the length. The client index comes from clientCache and the sequence number
     * from the caller. Unlike readBody, all attribute pairs are decoded one value at a time.
     */
    public static GLXVendorPrivateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int length;
        int vendorCode;
        RawVendorOpCode vpCode;
        int tag;
        RawGL_DeleteTextures deleteTextures;
        RawGL_DeleteProgramsARB deleteProgramsARB;
        RawGLXSwapIntervalEXTData swapInterval;
        RawGL_BindBuffer bindBuffer;
        RawGL_DeleteBuffers deleteBuffers;
        RawGLX_BindTexImageEXT bindTexImage;
        RawGLX_ReleaseTexImageEXT releaseTexImage;
        RawGL_LockArrays lockArrays;
        RawGL_UnlockArrays unlockArrays;
        int swapIntervalSGIX;
        RawGL_CreatePbufferSGIX createPbufferSGIX;
        RawGL_DestroyPbuffer destroyPbuffer;
        // The decoded length plays the same role as readBody's length parameter. It bounds list
        // counts and fixes the CreatePBuffer pair count, so it must match what encode derived from
        // getSize.
        length = buffer.decodeLength();
        vendorCode = buffer.decodeCARD32asInt();
        vpCode = new RawVendorOpCode(vendorCode);
        tag = buffer.decodeCARD32asInt();
        if (vpCode.getOpCode() == GLXVendorOpCode.DeleteTextures) {
            int n;
            int[] textures;
            n = buffer.decodeINT32();
            // The checked count sets how many CARD32 values the decoder reads, so a rejected count
            // stops decoding before any list is read.
            textures = buffer.decodeLISTofCARD32asInt(checkCount(n, length - 4));
            deleteTextures = new RawGL_DeleteTextures(n, textures);
        } else {
            deleteTextures = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.DeleteProgramsARB) {
            int n;
            int[] programs;
            n = buffer.decodeINT32();
            programs = buffer.decodeLISTofCARD32asInt(checkCount(n, length - 4));
            deleteProgramsARB = new RawGL_DeleteProgramsARB(n, programs);
        } else {
            deleteProgramsARB = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalEXT) {
            int id;
            RawGLX_DRAWABLE drawable;
            int interval;
            // One flag bit selects the width of the ID: 1 means a full 32-bit value follows, and 0
            // means a 29-bit value follows. This mirrors the test encode makes on the top three
            // bits.
            id = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
            drawable = new RawGLX_DRAWABLE(id);
            interval = buffer.decodeINT32();
            swapInterval = new RawGLXSwapIntervalEXTData(drawable, interval);
        } else {
            swapInterval = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.BindBufferSUN) {
            int target;
            int buffer0;
            target = buffer.decodeCARD32asInt();
            buffer0 = buffer.decodeCARD32asInt();
            bindBuffer = new RawGL_BindBuffer(target, buffer0);
        } else {
            bindBuffer = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.DeleteBuffersSUN) {
            int n;
            int[] buffers;
            n = buffer.decodeINT32();
            buffers = buffer.decodeLISTofCARD32asInt(checkCount(n, length - 4));
            deleteBuffers = new RawGL_DeleteBuffers(n, buffers);
        } else {
            deleteBuffers = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.BindTexImageEXT) {
            int id;
            RawGLX_DRAWABLE drawable;
            int buffer0;
            int numAttrs;
            int[] data;
            RawLISTofATTRIBUTE_PAIR attributes;
            id = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
            drawable = new RawGLX_DRAWABLE(id);
            buffer0 = buffer.decodeINT32();
            numAttrs = buffer.decodeCARD32asInt();
            // The pair bound and the doubling are the same as in readBody: at most half of the
            // words after the 6 fixed words, and two ints per pair.
            data = buffer.decodeLISTofCARD32asInt(checkCount(numAttrs, (length - 6) >> 1) << 1);
            attributes = new RawLISTofATTRIBUTE_PAIR(numAttrs, data);
            bindTexImage = new RawGLX_BindTexImageEXT(drawable, buffer0, attributes);
        } else {
            bindTexImage = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.ReleaseTexImageEXT) {
            int id;
            RawGLX_DRAWABLE drawable;
            int buffer0;
            id = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
            drawable = new RawGLX_DRAWABLE(id);
            buffer0 = buffer.decodeINT32();
            releaseTexImage = new RawGLX_ReleaseTexImageEXT(drawable, buffer0);
        } else {
            releaseTexImage = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.LockArrays) {
            int first;
            int size;
            first = buffer.decodeINT32();
            size = buffer.decodeINT32();
            lockArrays = new RawGL_LockArrays(first, size);
        } else {
            lockArrays = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.UnlockArrays) {
            unlockArrays = new RawGL_UnlockArrays();
        } else {
            unlockArrays = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalSGI) {
            // As in readBody, only this opcode reads the value; every other opcode leaves it at 0.
            swapIntervalSGIX = buffer.decodeCARD32asInt();
        } else {
            swapIntervalSGIX = 0;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.CreatePBuffer) {
            int screen;
            int fbid0;
            RawFBCONFIG fbid;
            int pbid0;
            RawGLX_PBUFFER pbid;
            int width;
            int height;
            RawGL_AttributePair[] attrs;
            screen = buffer.decodeINT32();
            fbid0 = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
            fbid = new RawFBCONFIG(fbid0);
            pbid0 = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
            pbid = new RawGLX_PBUFFER(pbid0);
            width = buffer.decodeCARD32asInt();
            height = buffer.decodeCARD32asInt();
            // The pair count comes from the decoded length, just as in readBody, because encode
            // writes no separate count. Example: a decoded length of 10 gives 1 pair.
            attrs = new RawGL_AttributePair[(length - 8) >> 1];
            for (int i = 0; i < attrs.length; i++) {
                int name;
                int value;
                name = buffer.decodeCARD32asInt();
                value = buffer.decodeCARD32asInt();
                attrs[i] = new RawGL_AttributePair(name, value);
            }
            createPbufferSGIX = new RawGL_CreatePbufferSGIX(screen, fbid, pbid, width, height, attrs);
        } else {
            createPbufferSGIX = null;
        }
        if (vpCode.getOpCode() == GLXVendorOpCode.DestroyPBuffer) {
            int pbid0;
            RawGLX_PBUFFER pbid;
            pbid0 = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
            pbid = new RawGLX_PBUFFER(pbid0);
            destroyPbuffer = new RawGL_DestroyPbuffer(pbid);
        } else {
            destroyPbuffer = null;
        }

        // The client index is taken from the per-client forwarder state rather than passed in,
        // unlike readBody.
        RawGLXVendorPrivateRequest request = new RawGLXVendorPrivateRequest(clientCache.index, sequenceNumber, vpCode, tag, deleteTextures, deleteProgramsARB, swapInterval, bindBuffer, deleteBuffers, bindTexImage, releaseTexImage, lockArrays, unlockArrays, swapIntervalSGIX, createPbufferSGIX, destroyPbuffer);
        return new GLXVendorPrivateRequestEnvelope(request);
    }

    /**
     * Writes the request to the compressed stream. The length is emitted first, in words, and is
     * computed from getSize, so decode's list bounds and pair count depend on getSize matching the
     * fields written here.
     */
    public static void encode(RawGLXVendorPrivateRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Bytes are converted to 4-byte words. Example: a DeleteTextures request with 3 textures
        // is 28 bytes, so the length is 7.
        int length = getSize(request) >> 2;
        buffer.encodeLength(length);
        buffer.encodeCARD32asInt(request.vpCode.vendorCode);
        buffer.encodeCARD32asInt(request.tag);
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DeleteTextures) {
            buffer.encodeINT32(request.deleteTextures.n);
            buffer.encodeLISTofCARD32asInt(request.deleteTextures.textures);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DeleteProgramsARB) {
            buffer.encodeINT32(request.deleteProgramsARB.n);
            buffer.encodeLISTofCARD32asInt(request.deleteProgramsARB.programs);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalEXT) {
            // An ID whose top three bits are all clear fits in 29 bits, so a 0 flag bit and 29
            // bits are written; otherwise a 1 flag bit and all 32 bits are written. Example:
            // 0x00400001 uses the 29-bit form, while 0x20000000 needs the 32-bit form. The flag
            // must come before the value because decode reads it first to pick the width.
            if ((request.swapInterval.gid.id & 0xE0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.swapInterval.gid.id, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.swapInterval.gid.id, 29);
            }
            buffer.encodeINT32(request.swapInterval.interval);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.BindBufferSUN) {
            buffer.encodeCARD32asInt(request.bindBuffer.target);
            buffer.encodeCARD32asInt(request.bindBuffer.buffer);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DeleteBuffersSUN) {
            buffer.encodeINT32(request.deleteBuffers.n);
            buffer.encodeLISTofCARD32asInt(request.deleteBuffers.buffers);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.BindTexImageEXT) {
            if ((request.bindTexImage.drawable.id & 0xE0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.bindTexImage.drawable.id, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.bindTexImage.drawable.id, 29);
            }
            buffer.encodeINT32(request.bindTexImage.buffer);
            // numAttrs is written as a pair count, but data is written in full with both halves of
            // each pair; decode doubles the count to read it back.
            buffer.encodeCARD32asInt(request.bindTexImage.attributes.numAttrs);
            buffer.encodeLISTofCARD32asInt(request.bindTexImage.attributes.data);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.ReleaseTexImageEXT) {
            if ((request.releaseTexImage.drawable.id & 0xE0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.releaseTexImage.drawable.id, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.releaseTexImage.drawable.id, 29);
            }
            buffer.encodeINT32(request.releaseTexImage.buffer);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.LockArrays) {
            buffer.encodeINT32(request.lockArrays.first);
            buffer.encodeINT32(request.lockArrays.size);
        }
        // UnlockArrays contributes nothing after the tag, matching decode, which reads nothing for
        // it.
        if (request.vpCode.getOpCode() == GLXVendorOpCode.UnlockArrays) {
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.SwapIntervalSGI) {
            buffer.encodeCARD32asInt(request.swapIntervalSGIX);
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.CreatePBuffer) {
            buffer.encodeINT32(request.createPbufferSGIX.screen);
            // fbid and pbid each get their own flag bit and width, in this order, which is the
            // order decode reads them.
            if ((request.createPbufferSGIX.fbid.xid & 0xE0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.createPbufferSGIX.fbid.xid, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.createPbufferSGIX.fbid.xid, 29);
            }
            if ((request.createPbufferSGIX.pbid.xid & 0xE0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.createPbufferSGIX.pbid.xid, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.createPbufferSGIX.pbid.xid, 29);
            }
            buffer.encodeCARD32asInt(request.createPbufferSGIX.width);
            buffer.encodeCARD32asInt(request.createPbufferSGIX.height);
            // No bulk path and no count are used here; decode recovers the number of pairs from
            // the encoded length.
            for (int i = 0; i < request.createPbufferSGIX.attrs.length; i++) {
                buffer.encodeCARD32asInt(request.createPbufferSGIX.attrs[i].name);
                buffer.encodeCARD32asInt(request.createPbufferSGIX.attrs[i].value);
            }
        }
        if (request.vpCode.getOpCode() == GLXVendorOpCode.DestroyPBuffer) {
            if ((request.destroyPbuffer.pbid.xid & 0xE0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.destroyPbuffer.pbid.xid, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.destroyPbuffer.pbid.xid, 29);
            }
        }
    }

    /**
     * Wraps an already built request; the static create and the factory both construct envelopes
     * this way.
     */
    public GLXVendorPrivateRequestEnvelope(RawGLXVendorPrivateRequest request) {
        super(request);
    }

    /**
     * Delegates to the static size so the instance and the codecs always agree on the byte count.
     */
    public int getSize() {
        return getSize(request);
    }

    /**
     * Reserves getSize minus 4 bytes, since the static writeBody writes everything except the
     * first 4 header bytes. The buffer returned by need must therefore hold at least that many
     * bytes before the body is written.
     */
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        int size = GLXVendorPrivateRequestEnvelope.getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    /**
     * Delegates to the static encode with the wrapped request; the argument order differs from the
     * static method, which takes clientCache before requestCache as well, so the two are passed
     * through in the same roles.
     */
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLXVendorPrivateRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
