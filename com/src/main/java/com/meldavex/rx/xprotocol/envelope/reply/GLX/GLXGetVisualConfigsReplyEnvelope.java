/*
 * Converts the GLX GetVisualConfigs reply between its raw wire form and the compressed form used
 * by the encode and decode buffers, holding the fields in a RawGLXGetVisualConfigsReply. readBody
 * and writeBody mirror each other over an XByteBuffer. That layout is two counts and 16 pad bytes,
 * then for each visual 18 fixed CARD32 fields followed by name/value pairs, with a bulk byte-array
 * path for long pair lists. decode and encode mirror each other over the compressed stream, where
 * only the visual ID goes through the client's visual cache. The instance methods delegate to
 * these static forms, and the factory registers them under the GLX major and GetVisualConfigs
 * minor opcodes.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AttributePair;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawVisualConfig;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;

/**
 * Holds one reply and its server index in the inherited envelope. Every visual's pair count must
 * agree with numProperties, because the readers derive the count from that field while the writers
 * follow the array lengths.
 */
public final class GLXGetVisualConfigsReplyEnvelope
    extends XReplyEnvelope<RawGLXGetVisualConfigsReply>
{
    /**
     * Total reply size in bytes, including the 32-byte fixed part, computed from the arrays rather
     * than the count fields. For two visuals with three pairs each: 32 + 2*72 + 2*3*8 = 224.
     */
    public static int getSize(RawGLXGetVisualConfigsReply response)
    {
        // 32 covers the 8 header bytes that writeBody(os) subtracts plus the 24 fixed body bytes
        // of two counts and 16 pad bytes.
        int size =                          32;

        // Each visual's 18 ordered properties are 4-byte values, and 18 * 4 = 72.
        size +=                             72 * response.visualConfigs.length;

        for (RawVisualConfig config : response.visualConfigs)
        {
            // Each unordered property is a 4-byte name plus a 4-byte value.
            size +=                         8 * config.unorderedProperties.length;
        }

        return size;
    }

    /**
     * Builds a reply from fields already in hand; nothing here checks that numVisualConfigs or
     * numProperties match the array.
     */
    public static GLXGetVisualConfigsReplyEnvelope create(
        final int serverIndex,
        final int clientIndex,
        final long sequenceNumber,
        final int numVisualConfigs,
        final int numProperties,
        final RawVisualConfig[] visualConfigs)
    {
        final RawGLXGetVisualConfigsReply reply = new RawGLXGetVisualConfigsReply(
            clientIndex, sequenceNumber,
            numVisualConfigs, numProperties,
            visualConfigs);
        return new GLXGetVisualConfigsReplyEnvelope(reply, serverIndex);
    }

    /**
     * Parses the body from the raw buffer, which must be positioned just after the 8 header bytes;
     * length is used only in the bound check. Throws BufferUnderflowException when a count is
     * negative or cannot fit in length, before any visual is allocated.
     */
    public static GLXGetVisualConfigsReplyEnvelope readBody(
        final int serverIndex,
        final int clientIndex,
        final long sequenceNumber,
        final int length,
        final XByteBuffer body)
    {
        // Both counts are read as signed, so a value with the top bit set arrives negative and is
        // rejected by the check below.
        final int numVisualConfigs = body.getINT32();
        final int numProperties = body.getINT32();
        // The 16 pad bytes complete the fixed 24-byte part that writeBody reproduces with
        // putPAD8(16).
        body.skipPAD8(16);

        // Every visual carries at least the 18 ordered properties
        if (numVisualConfigs < 0 || numProperties < 0 || length < 0 ||
            (long) numVisualConfigs * Math.max(numProperties, 18) > length)
        {
            // With 3 visuals and 22 properties, 66 is compared against length. The long multiply
            // keeps a large product from wrapping into a small int that would pass.
            throw new BufferUnderflowException();
        }

        // The first 18 properties are ordered; the rest are name/value pairs
        final int numUnorderedProperties =
            (numProperties > 18) ?
            ((numProperties - 18)/2) : 0;

        // Allocated only after the bound check, so its size is limited by length.
        final RawVisualConfig[] visualConfigs = new RawVisualConfig[numVisualConfigs];

        for (int i = 0; i < visualConfigs.length; i++)
        {
            int xid;
            // Fields are read in wire order; these 18 reads must stay in the same order as the
            // puts in writeBody and the decodes in decode.
            xid =                           body.getCARD32asInt();

            // Only the first field is wrapped as a visual ID; the other 17 stay plain ints.
            RawVISUALID visual = new RawVISUALID(xid);

            int visualClass;
            visualClass                     = body.getCARD32asInt();

            int rgba;
            rgba                            = body.getCARD32asInt();

            int redSize;
            redSize                         = body.getCARD32asInt();

            int greenSize;
            greenSize                       = body.getCARD32asInt();

            int blueSize;
            blueSize                        = body.getCARD32asInt();

            int alphaSize;
            alphaSize                       = body.getCARD32asInt();

            int accumRedSize;
            accumRedSize                    = body.getCARD32asInt();

            int accumGreenSize;
            accumGreenSize                  = body.getCARD32asInt();

            int accumBlueSize;
            accumBlueSize                   = body.getCARD32asInt();

            int accumAlphaSize;
            accumAlphaSize                  = body.getCARD32asInt();

            int doubleBuffer;
            doubleBuffer                    = body.getCARD32asInt();

            int stereo;
            stereo                          = body.getCARD32asInt();

            int bufferSize;
            bufferSize                      = body.getCARD32asInt();

            int depthSize;
            depthSize                       = body.getCARD32asInt();

            int stencilSize;
            stencilSize                     = body.getCARD32asInt();

            int auxBuffers;
            auxBuffers                      = body.getCARD32asInt();

            int level;
            level                           = body.getCARD32asInt();

            // Sized from the shared pair count: 22 properties give (22 - 18) / 2 = 2 pairs, and 18
            // or fewer give an empty array. Every visual therefore gets the same number of pairs.
            RawGL_AttributePair[] unorderedProperties = new RawGL_AttributePair[numUnorderedProperties];

            int name, value;

            // Many properties are read in one bulk copy and converted by hand
            if (unorderedProperties.length >= 11)
            {
                int index = 0;
                byte[] buffer = new byte[8 * unorderedProperties.length];
                // Reads exactly 8 bytes per pair, the same bytes the per-pair loop below would
                // consume, so both paths leave the buffer at the same position.
                body.get(buffer);

                // The raw byte copy does not apply any byte order, so the buffer's order is
                // checked here and applied by hand.
                if (body.order() == ByteOrder.LITTLE_ENDIAN)
                {
                    for (int j = 0; j < unorderedProperties.length; j++)
                    {
                        // Least significant byte first, so bytes 01 00 00 00 give name 1. The 0xff
                        // mask stops a negative byte from sign-extending into the upper bits.
                        name                = (0xff & buffer[index++]) |
                                              (0xff & buffer[index++]) << 8 |
                                              (0xff & buffer[index++]) << 16 |
                                              (0xff & buffer[index++]) << 24;

                        value               = (0xff & buffer[index++]) |
                                              (0xff & buffer[index++]) << 8 |
                                              (0xff & buffer[index++]) << 16 |
                                              (0xff & buffer[index++]) << 24;

                        unorderedProperties[j] =
                            new RawGL_AttributePair(name, value);
                    }
                }
                else
                {
                    for (int j = 0; j < unorderedProperties.length; j++)
                    {
                        // Most significant byte first, so the same bytes 01 00 00 00 give
                        // 0x01000000.
                        name                = (0xff & buffer[index++]) << 24 |
                                              (0xff & buffer[index++]) << 16 |
                                              (0xff & buffer[index++]) << 8 |
                                              (0xff & buffer[index++]);

                        value               = (0xff & buffer[index++]) << 24 |
                                              (0xff & buffer[index++]) << 16 |
                                              (0xff & buffer[index++]) << 8 |
                                              (0xff & buffer[index++]);


                        unorderedProperties[j] =
                            new RawGL_AttributePair(name, value);
                    }
                }
            }
            else
            {
                // Fewer than 11 pairs are read one CARD32 at a time, name before value.
                for (int j = 0; j < unorderedProperties.length; j++)
                {
                    name                    = body.getCARD32asInt();
                    value                   = body.getCARD32asInt();

                    unorderedProperties[j] =
                        new RawGL_AttributePair(name, value);
                }
            }

            // numUnorderedProperties is passed along with the array it sized, so both describe the
            // same count.
            visualConfigs[i] = new RawVisualConfig(
                numUnorderedProperties, visual, visualClass, rgba,
                redSize, greenSize, blueSize, alphaSize, accumRedSize,
                accumGreenSize, accumBlueSize, accumAlphaSize, doubleBuffer,
                stereo, bufferSize, depthSize, stencilSize, auxBuffers,
                level, unorderedProperties);
        }

        // The reply keeps numProperties exactly as read, so writeBody emits the same count again.
        final RawGLXGetVisualConfigsReply reply = new RawGLXGetVisualConfigsReply(
            clientIndex, sequenceNumber,
            numVisualConfigs, numProperties,
            visualConfigs);
        return new GLXGetVisualConfigsReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the body that readBody parses, in the same order; the buffer must have room for
     * getSize(response) - 8 bytes. The counts come from the reply fields, while the loops follow
     * the array lengths.
     */
    public static void writeBody(RawGLXGetVisualConfigsReply response, XByteBuffer body)
    {
        body.putINT32(response.numVisuals);
        body.putINT32(response.numProperties);

        // The pad keeps the fixed part at 24 bytes, matching the 32 counted in getSize.
        body.putPAD8(16);

        // For each visual this writes 72 bytes of ordered fields, then 8 bytes per pair, which are
        // the sizes getSize adds up.
        for (int i = 0; i < response.visualConfigs.length; i++)
        {
            body.putCARD32asInt(response.visualConfigs[i].visual.xid);
            body.putCARD32asInt(response.visualConfigs[i].visualClass);
            body.putCARD32asInt(response.visualConfigs[i].rgba);
            body.putCARD32asInt(response.visualConfigs[i].redSize);
            body.putCARD32asInt(response.visualConfigs[i].greenSize);
            body.putCARD32asInt(response.visualConfigs[i].blueSize);
            body.putCARD32asInt(response.visualConfigs[i].alphaSize);
            body.putCARD32asInt(response.visualConfigs[i].accumRedSize);
            body.putCARD32asInt(response.visualConfigs[i].accumGreenSize);
            body.putCARD32asInt(response.visualConfigs[i].accumBlueSize);
            body.putCARD32asInt(response.visualConfigs[i].accumAlphaSize);
            body.putCARD32asInt(response.visualConfigs[i].doubleBuffer);
            body.putCARD32asInt(response.visualConfigs[i].stereo);
            body.putCARD32asInt(response.visualConfigs[i].bufferSize);
            body.putCARD32asInt(response.visualConfigs[i].depthSize);
            body.putCARD32asInt(response.visualConfigs[i].stencilSize);
            body.putCARD32asInt(response.visualConfigs[i].auxBuffers);
            body.putCARD32asInt(response.visualConfigs[i].level);


            // Uses the same threshold as readBody; the path chosen changes only how the bytes are
            // produced, not which bytes are written.
            if (response.visualConfigs[i].unorderedProperties.length >= 11)
            {
                int index = 0;
                // Filled completely before the single put, so the buffer advances by 8 bytes per
                // pair in one step.
                byte[] buffer = new byte[8 * response.visualConfigs[i].unorderedProperties.length];

                if (body.order() == ByteOrder.LITTLE_ENDIAN)
                {
                    for (int j = 0; j < response.visualConfigs[i].unorderedProperties.length; j++)
                    {
                        // Each cast keeps the low byte of its shift, least significant first, so
                        // name 0x01020304 is laid out as 04 03 02 01.
                        buffer[index++] = (byte) response.visualConfigs[i].unorderedProperties[j].name;
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].name >> 8);
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].name >> 16);
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].name >> 24);
                        buffer[index++] = (byte)response.visualConfigs[i].unorderedProperties[j].value;
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].value >> 8);
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].value >> 16);
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].value >> 24);
                    }
                }
                else
                {
                    for (int j = 0; j < response.visualConfigs[i].unorderedProperties.length; j++)
                    {
                        // Big-endian order: the same name 0x01020304 is laid out as 01 02 03 04.
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].name >> 24);
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].name >> 16);
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].name >> 8);
                        buffer[index++] = (byte) response.visualConfigs[i].unorderedProperties[j].name;
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].value >> 24);
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].value >> 16);
                        buffer[index++] = (byte)(response.visualConfigs[i].unorderedProperties[j].value >> 8);
                        buffer[index++] = (byte) response.visualConfigs[i].unorderedProperties[j].value;
                    }
                }

                body.put(buffer);
            }
            else
            {
                // Writes name then value, matching the per-pair reads in readBody.
                for (int j = 0; j < response.visualConfigs[i].unorderedProperties.length; j++)
                {
                    body.putCARD32asInt(response.visualConfigs[i].unorderedProperties[j].name);
                    body.putCARD32asInt(response.visualConfigs[i].unorderedProperties[j].value);
                }
            }
        }
    }

    /**
     * Rebuilds the reply from the compressed stream. Every decode call must match the sequence in
     * encode, since the stream carries no pad bytes and no field markers. Client index and
     * sequence number come from clientCache and requestCache, not from the stream.
     */
    public static GLXGetVisualConfigsReplyEnvelope decode(
        final int serverIndex,
        final SequenceNumberQueueEntry requestCache,
        final ForwarderClientState clientCache,
        final XDecodeBuffer body)
    {
        final int numVisualConfigs =                    body.decodeINT32();
        final int numProperties =                       body.decodeINT32();

        // Uses the same derivation as readBody, so the pair count read back depends on
        // numProperties, not on how many pairs encode wrote; the two must agree.
        final int numUnorderedProperties =
            (numProperties > 18) ? ((numProperties - 18)/2) : 0;

        final RawVisualConfig[] visualConfigs = new RawVisualConfig[numVisualConfigs];

        for (int i = 0; i < visualConfigs.length; i++)
        {
            int xid;

            // One flag bit chooses the width used with the visual cache: 1 means the full 32 bits
            // and 0 means 29 bits, mirroring the test in encode.
            if (body.readLowOrderNBits(1) == 1)
            {
                xid =                                   body.decodeCARD32asInt(clientCache.responseCache.visualCache, 32);
            }
            else
            {
                xid =                                   body.decodeCARD32asInt(clientCache.responseCache.visualCache, 29);
            }

            RawVISUALID visual = new RawVISUALID(xid);

            int visualClass;
            // The remaining ordered fields are decoded without a cache, in the same order as
            // readBody.
            visualClass                                 = body.decodeCARD32asInt();

            int rgba;
            rgba                                        = body.decodeCARD32asInt();

            int redSize;
            redSize                                     = body.decodeCARD32asInt();

            int greenSize;
            greenSize                                   = body.decodeCARD32asInt();

            int blueSize;
            blueSize                                    = body.decodeCARD32asInt();

            int alphaSize;
            alphaSize                                   = body.decodeCARD32asInt();

            int accumRedSize;
            accumRedSize                                = body.decodeCARD32asInt();

            int accumGreenSize;
            accumGreenSize                              = body.decodeCARD32asInt();

            int accumBlueSize;
            accumBlueSize                               = body.decodeCARD32asInt();

            int accumAlphaSize;
            accumAlphaSize                              = body.decodeCARD32asInt();

            int doubleBuffer;
            doubleBuffer                                = body.decodeCARD32asInt();

            int stereo;
            stereo                                      = body.decodeCARD32asInt();

            int bufferSize;
            bufferSize                                  = body.decodeCARD32asInt();

            int depthSize;
            depthSize                                   = body.decodeCARD32asInt();

            int stencilSize;
            stencilSize                                 = body.decodeCARD32asInt();

            int auxBuffers;
            auxBuffers                                  = body.decodeCARD32asInt();

            int level;
            level                                       = body.decodeCARD32asInt();

            RawGL_AttributePair[] unorderedProperties = new RawGL_AttributePair[numUnorderedProperties];

            for (int j = 0; j < unorderedProperties.length; j++)
            {
                int name;
                name                                = body.decodeCARD32asInt();

                int value;
                value                               = body.decodeCARD32asInt();

                unorderedProperties[j] =
                    new RawGL_AttributePair(name, value);
            }

            visualConfigs[i] = new RawVisualConfig(
                numUnorderedProperties, visual, visualClass, rgba,
                redSize, greenSize, blueSize, alphaSize, accumRedSize,
                accumGreenSize, accumBlueSize, accumAlphaSize, doubleBuffer,
                stereo, bufferSize, depthSize, stencilSize, auxBuffers,
                level, unorderedProperties);
        }

        // The counts are stored as decoded, so a later writeBody re-emits them unchanged.
        final RawGLXGetVisualConfigsReply reply = new RawGLXGetVisualConfigsReply(
            clientCache.index, requestCache.sequenceNumber,
            numVisualConfigs, numProperties,
            visualConfigs);
        return new GLXGetVisualConfigsReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the compressed form that decode reads: the two counts, then for each visual the
     * flagged visual ID, 17 plain fields and the pairs. requestCache is not used here.
     */
    public static void encode(RawGLXGetVisualConfigsReply response, SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache, XEncodeBuffer body)
    {
        body.encodeINT32(response.numVisuals);
        body.encodeINT32(response.numProperties);

        for (int i = 0; i < response.visualConfigs.length; i++)
        {
            // 0xE0000000 tests the top three bits. An ID with none of them set fits in 29 bits, so
            // 0x21 takes the short path and 0x80000021 takes the 32-bit path.
            if ((response.visualConfigs[i].visual.xid & 0xE0000000) != 0)
            {
                // The flag bit must come before the value so decode knows which width to read.
                body.writeLowOrderNBits(1, 1);
                // decode reads this value through the same client's visualCache, so both sides
                // must see the same IDs in the same order.
                body.encodeCARD32asInt(response.visualConfigs[i].visual.xid, clientCache.responseCache.visualCache, 32);
            }
            else
            {
                body.writeLowOrderNBits(0, 1);
                body.encodeCARD32asInt(response.visualConfigs[i].visual.xid, clientCache.responseCache.visualCache, 29);
            }
            body.encodeCARD32asInt(response.visualConfigs[i].visualClass);
            body.encodeCARD32asInt(response.visualConfigs[i].rgba);
            body.encodeCARD32asInt(response.visualConfigs[i].redSize);
            body.encodeCARD32asInt(response.visualConfigs[i].greenSize);
            body.encodeCARD32asInt(response.visualConfigs[i].blueSize);
            body.encodeCARD32asInt(response.visualConfigs[i].alphaSize);
            body.encodeCARD32asInt(response.visualConfigs[i].accumRedSize);
            body.encodeCARD32asInt(response.visualConfigs[i].accumGreenSize);
            body.encodeCARD32asInt(response.visualConfigs[i].accumBlueSize);
            body.encodeCARD32asInt(response.visualConfigs[i].accumAlphaSize);
            body.encodeCARD32asInt(response.visualConfigs[i].doubleBuffer);
            body.encodeCARD32asInt(response.visualConfigs[i].stereo);
            body.encodeCARD32asInt(response.visualConfigs[i].bufferSize);
            body.encodeCARD32asInt(response.visualConfigs[i].depthSize);
            body.encodeCARD32asInt(response.visualConfigs[i].stencilSize);
            body.encodeCARD32asInt(response.visualConfigs[i].auxBuffers);
            body.encodeCARD32asInt(response.visualConfigs[i].level);

            // Writes every pair in the array; decode reads back only as many as numProperties
            // implies.
            for (int j = 0; j < response.visualConfigs[i].unorderedProperties.length; j++)
            {
                body.encodeCARD32asInt(response.visualConfigs[i].unorderedProperties[j].name);
                body.encodeCARD32asInt(response.visualConfigs[i].unorderedProperties[j].value);
            }
        }
    }

    public GLXGetVisualConfigsReplyEnvelope(RawGLXGetVisualConfigsReply reply, int serverIndex)
    {
        super(reply, serverIndex);
    }

    /**
     * Recomputed from the arrays on every call.
     */
    @Override
    public int getSize()
    {
        return getSize(this.response);
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> os)
    {
        // Subtracts the 8 header bytes, so one visual with no pairs requests 104 - 8 = 96 bytes.
        final XByteBuffer body = os.need(getSize() - 8);
        writeBody(this.response, body);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer body)
    {
        encode(this.response, requestCache, clientCache, body);
    }

    /**
     * Binds the static builders and readers to OpCode.GLX with minor code GLX_GetVisualConfigs.
     */
    public static final IReplyFactory<RawGLXGetVisualConfigsReply> factory = new IReplyFactory<RawGLXGetVisualConfigsReply>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.GLX_GetVisualConfigs;
        }

        @Override
        public GLXGetVisualConfigsReplyEnvelope create(
            final int serverIndex,
            final RawGLXGetVisualConfigsReply response)
        {
            return new GLXGetVisualConfigsReplyEnvelope(response, serverIndex);
        }

        @Override
        public GLXGetVisualConfigsReplyEnvelope readBody(
            final int serverIndex,
            final int clientIdx,
            final byte ignored,
            final long seq,
            final int bodyLen,
            final XByteBuffer body)
        {
            // The byte argument is not used; bodyLen becomes the length bound in readBody.
            return GLXGetVisualConfigsReplyEnvelope.readBody(
                serverIndex, clientIdx, seq, bodyLen, body);
        }

        @Override
        public GLXGetVisualConfigsReplyEnvelope decode(
            final int serverIndex,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer body)
        {
            return GLXGetVisualConfigsReplyEnvelope.decode(
                serverIndex, requestCache, clientCache, body);
        }
    };
}
