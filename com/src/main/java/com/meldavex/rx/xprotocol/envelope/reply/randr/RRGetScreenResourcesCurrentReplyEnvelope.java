/*
 * Converts the RandR RRGetScreenResourcesCurrent reply between three forms. The raw X wire body is
 * read by readBody and written by writeBody. The compact bit stream carried by XDecodeBuffer and
 * XEncodeBuffer is handled by decode and encode. The RawRRGetScreenResourcesCurrentReply object is
 * what the envelope wraps together with a server index. The body is two timestamps, four counts, a
 * list of CRTC ids, a list of output ids, a list of 32-byte mode records and the mode name bytes,
 * and each reader and writer walks those parts in that same order. The shared factory routes
 * readBody and decode to the static methods here, while the instance overrides pass the stored
 * response to the static getSize, writeBody and encode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSETofMODE_FLAGS;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawScreenResourcesReply;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenResourcesCurrentReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * The envelope containing the opcode factory used to construct X Reply envelopes.
 */
public final class RRGetScreenResourcesCurrentReplyEnvelope extends XReplyEnvelope<RawRRGetScreenResourcesCurrentReply> {
    /**
     * Shared factory that ties this reply to the RANDR major opcode and the
     * RRGetScreenResourcesCurrent minor opcode, and forwards body parsing and decoding to the
     * static methods of this class.
     */
    public static final IReplyFactory<RawRRGetScreenResourcesCurrentReply> factory = new IReplyFactory<RawRRGetScreenResourcesCurrentReply>() {
        // The major opcode together with the minor code below identifies which request this reply
        // answers.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }

        @Override
        public Enum getMinorOpCode() {
            return RandROpCode.RRGetScreenResourcesCurrent;
        }

        @Override
        public RRGetScreenResourcesCurrentReplyEnvelope create(int serverIndex, RawRRGetScreenResourcesCurrentReply reply) {
            return new RRGetScreenResourcesCurrentReplyEnvelope(reply, serverIndex);
        }

        // The header's detail byte is not passed on, because the body parser reads everything it
        // needs from the body itself.
        @Override
        public RRGetScreenResourcesCurrentReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return RRGetScreenResourcesCurrentReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public RRGetScreenResourcesCurrentReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return RRGetScreenResourcesCurrentReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };


    /**
     * Computes the full reply length in bytes: a 32-byte fixed part, 4 bytes per CRTC id and per
     * output id, 32 bytes per mode record, then the name bytes plus the padding XByteBuffer.pad
     * gives for that length. Example: 2 CRTCs, 3 outputs and 4 modes give 32 + 8 + 12 + 128 = 180
     * bytes before the name and its padding. Sizes come from the array lengths, not from the
     * stored count fields.
     */
    public static int getSize(RawRRGetScreenResourcesCurrentReply reply) {
        int size = 32;

        size += 4 * reply.replyData.crtcs.length;
        size += 4 * reply.replyData.outputs.length;
        // The 32 matches the mode record layout: a 4-byte id, two 2-byte sizes, a 4-byte dot
        // clock, eight 2-byte timing and name-length fields and 4 flag bytes.
        size += 32 * reply.replyData.modeInfos.length;
        size += reply.replyData.modeName.length;
        size += XByteBuffer.pad(reply.replyData.modeName.length);

        return size;
    }


    /**
     * Builds a reply from resource data that is already assembled; the client index and sequence
     * number go into the raw reply, the server index into the envelope.
     */
    public static RRGetScreenResourcesCurrentReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            RawScreenResourcesReply replyData) {
        RawRRGetScreenResourcesCurrentReply reply = new RawRRGetScreenResourcesCurrentReply(clientIndex, sequenceNumber, replyData);
        return new RRGetScreenResourcesCurrentReplyEnvelope(reply, serverIndex);
    }

    /**
     * Parses the wire body in the buffer's own byte order, with the header fields already supplied
     * as arguments. The length argument is not consulted, so only the counts read from the body
     * decide how many bytes are taken.
     */
    public static RRGetScreenResourcesCurrentReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // ---- body construction
        int value=buffer.getCARD32asInt();
        RawTIMESTAMP timestamp = new RawTIMESTAMP(value);
        value=buffer.getCARD32asInt();
        RawTIMESTAMP configTimestamp = new RawTIMESTAMP(value);
        // Counts are unsigned 16-bit values, so each list holds 0 to 65535 entries; a zero count
        // yields an empty array and reads no bytes for that list.
        int nCRTCs = buffer.getCARD16();
        int nOutputs = buffer.getCARD16();
        int nModeInfos = buffer.getCARD16();
        int nameSize = buffer.getCARD16();

        // Eight pad bytes end the 24-byte fixed body (two timestamps, four counts, padding), and
        // skipping them puts the CRTC list at the right offset.
        buffer.skipPAD8(8);

        // longer lists are read in one block and converted by hand
        RawCRTC[] crtcs = new RawCRTC[nCRTCs];
        // The bulk path starts at 21 ids, that is 84 bytes; shorter lists use one getter call per
        // id. Both branches must produce the same values for the same bytes.
        if(crtcs.length>=21)
        {
        byte[] bytes = new byte[4*crtcs.length];
        buffer.get(bytes);
        int pos=0;

        // The byte order picks the assembly: bytes 01 02 03 04 become 0x04030201 when
        // little-endian and 0x01020304 when big-endian. The & 0xFF masks stop sign extension, so a
        // byte 0xFF contributes 0xFF and not -1.
        if(buffer.order()==ByteOrder.LITTLE_ENDIAN)
        {
        for(int i=0; i<crtcs.length; i++)
        {
            // Ids with the top bit set come out as negative ints; the 32 bits are kept unchanged.
            value = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8) | ((bytes[pos++]&0xFF) << 16) | ((bytes[pos++]&0xFF) << 24);
            crtcs[i] = new RawCRTC(value);
        }
        }
        else
        {
        for (int i=0; i<crtcs.length; i++)
        {
            value = ((bytes[pos++]&0xFF) << 24) | ((bytes[pos++]&0xFF) << 16) | ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            crtcs[i] = new RawCRTC(value);
        }
        }
        }
        else
        {
         // Short lists read each id with getCARD32asInt, which follows the same buffer order as
         // the bulk branch.
         for(int i=0; i<crtcs.length; i++)
         {
        value=buffer.getCARD32asInt();
        crtcs[i] = new RawCRTC(value);
         }
        }

        RawOUTPUT[] outputs = new RawOUTPUT[nOutputs];
        // Output ids use the same 21-entry threshold and two-branch scheme as the CRTC ids above.
        if(outputs.length>=21)
        {
        byte[] bytes = new byte[4*outputs.length];
        buffer.get(bytes);
        int pos=0;

        if(buffer.order()==ByteOrder.LITTLE_ENDIAN)
        {
         for(int i=0; i<outputs.length; i++)
         {
            value = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8) | ((bytes[pos++]&0xFF) << 16) | ((bytes[pos++]&0xFF) << 24);
            outputs[i] = new RawOUTPUT(value);
        }
        }
        else
        {
        for (int i=0; i<outputs.length; i++)
        {
            value = ((bytes[pos++]&0xFF) << 24) | ((bytes[pos++]&0xFF) << 16) | ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            outputs[i] = new RawOUTPUT(value);
        }
        }
        }
        else
        {
        for (int i=0; i<outputs.length; i++)
        {
        value = buffer.getCARD32asInt();
        outputs[i] = new RawOUTPUT(value);
        }
        }

        RawMODE_INFO[] modeInfos = new RawMODE_INFO[nModeInfos];
        // Mode records take the bulk path from two records on, that is from 64 bytes. pos advances
        // by exactly 32 per pass, so the fields must be taken in exactly this order.
        if(modeInfos.length>=2)
        {
        byte[] bytes = new byte[32*modeInfos.length];
        buffer.get(bytes);
        int pos=0;

        if(buffer.order()==ByteOrder.LITTLE_ENDIAN)
        {
         for(int i=0; i<modeInfos.length; i++)
         {
            value = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8) | ((bytes[pos++]&0xFF) << 16) | ((bytes[pos++]&0xFF) << 24);
            RawMODE id = new RawMODE(value);
            // Sixteen-bit fields combine only two masked bytes, so they range from 0 to 65535 and
            // are never negative; little-endian bytes 00 04 give a width of 0x0400 = 1024.
            int width = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8);
            int height = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8);
            // The dot clock is a full 32-bit value, so values above 0x7FFFFFFF appear as negative
            // ints.
            int dotClock = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8) | ((bytes[pos++]&0xFF) << 16) | ((bytes[pos++]&0xFF) << 24);
            int hSyncStart = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8);
            int hSyncEnd = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8);
            int hTotal = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8);
            int hSkew = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8);
            int vSyncStart = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8);
            int vSyncEnd = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8);
            int vTotal = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8);
            int nameLength = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8);
            // The last four bytes of each record are the mode flags, wrapped unchanged in
            // RawSETofMODE_FLAGS.
            value = (bytes[pos++]&0xFF) | ((bytes[pos++]&0xFF) << 8) | ((bytes[pos++]&0xFF) << 16) | ((bytes[pos++]&0xFF) << 24);
            RawSETofMODE_FLAGS modeFlags = new RawSETofMODE_FLAGS(value);

            modeInfos[i] = new RawMODE_INFO(id, width, height, dotClock, hSyncStart, hSyncEnd, hTotal, hSkew,
                    vSyncStart, vSyncEnd, vTotal, nameLength, modeFlags);
        }
        }
        else
        {
        for (int i=0; i<modeInfos.length; i++)
        {
            value = ((bytes[pos++]&0xFF) << 24) | ((bytes[pos++]&0xFF) << 16) | ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            RawMODE id = new RawMODE(value);
            // Big-endian reverses the byte roles, so bytes 04 00 give 1024.
            int width = ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            int height = ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            int dotClock = ((bytes[pos++]&0xFF) << 24) | ((bytes[pos++]&0xFF) << 16) | ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            int hSyncStart = ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            int hSyncEnd = ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            int hTotal = ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            int hSkew = ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            int vSyncStart = ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            int vSyncEnd = ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            int vTotal = ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            int nameLength = ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            value = ((bytes[pos++]&0xFF) << 24) | ((bytes[pos++]&0xFF) << 16) | ((bytes[pos++]&0xFF) << 8) | (bytes[pos++]&0xFF);
            RawSETofMODE_FLAGS modeFlags = new RawSETofMODE_FLAGS(value);

            modeInfos[i] = new RawMODE_INFO(id, width, height, dotClock, hSyncStart, hSyncEnd, hTotal, hSkew,
                    vSyncStart, vSyncEnd, vTotal, nameLength, modeFlags);
        }
        }
        }
        else
        {
        // Short path: reads the same 32-byte record layout field by field with the typed getters.
        for (int i=0; i<modeInfos.length; i++)
        {
        value = buffer.getCARD32asInt();
        RawMODE id = new RawMODE(value);
        int width = buffer.getCARD16();
        int height = buffer.getCARD16();
        int dotClock = buffer.getCARD32asInt();
        int hSyncStart = buffer.getCARD16();
        int hSyncEnd = buffer.getCARD16();
        int hTotal = buffer.getCARD16();
        int hSkew = buffer.getCARD16();
        int vSyncStart = buffer.getCARD16();
        int vSyncEnd = buffer.getCARD16();
        int vTotal = buffer.getCARD16();
        int nameLength = buffer.getCARD16();
        value = buffer.getCARD32asInt();
        RawSETofMODE_FLAGS modeFlags = new RawSETofMODE_FLAGS(value);

        modeInfos[i] = new RawMODE_INFO(id, width, height, dotClock, hSyncStart, hSyncEnd, hTotal, hSkew,
                vSyncStart, vSyncEnd, vTotal, nameLength, modeFlags);
        }
        }


        // The name list is kept as raw bytes, sized by the nameSize count read earlier.
        byte[] modeName = new byte[nameSize];

        // The true flag is the same one writeBody passes to putLISTofINT8, so reading and writing
        // treat the name list alike.
        buffer.getLISTofINT8(modeName, true);

        // Counts and arrays are stored side by side; here each array length equals its count
        // because the arrays were sized from those counts.
        RawScreenResourcesReply replyData = new RawScreenResourcesReply(timestamp, configTimestamp, nCRTCs, nOutputs, nModeInfos, nameSize, crtcs, outputs, modeInfos, modeName);
        RawRRGetScreenResourcesCurrentReply reply = new RawRRGetScreenResourcesCurrentReply(clientIndex, sequenceNumber, replyData);
        return new RRGetScreenResourcesCurrentReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the wire body in the same order readBody reads it. The counts come from the stored
     * count fields while the lists come from the arrays, so the two must agree for a reader to
     * split the lists correctly; getSize also measures the arrays.
     */
    public static void writeBody(RawRRGetScreenResourcesCurrentReply response, XByteBuffer buffer) {

        buffer.putCARD32asInt(response.replyData.timestamp.value);
        buffer.putCARD32asInt(response.replyData.configTimestamp.value);
        buffer.putCARD16(response.replyData.nCRTCs);
        buffer.putCARD16(response.replyData.nOutputs);
        buffer.putCARD16(response.replyData.nModeInfos);
        buffer.putCARD16(response.replyData.nameSize);

        // These eight pad bytes complete the 24-byte fixed part that readBody skips with skipPAD8.
        buffer.putPAD8(8);

        // Scratch holder reused for every 32-bit field packed below.
        int value;

        // longer lists are converted by hand and written in one block
        if(response.replyData.crtcs.length >= 21)
        {
        // The bulk and per-id branches emit identical bytes in the buffer's order, so a reader
        // decodes the output correctly whichever branch wrote it.
        int pos = 0;
        byte[] bytes = new byte[4*response.replyData.crtcs.length];
        // Each id is split by shifting, and the byte cast keeps only the low 8 bits: 0x04030201
        // becomes 01 02 03 04 in little-endian order and 04 03 02 01 in big-endian order.
        if(buffer.order()==ByteOrder.LITTLE_ENDIAN)
        {
        for(int i=0; i<response.replyData.crtcs.length; i++)
        {
            value=response.replyData.crtcs[i].xid;
            bytes[pos++]=(byte)value;
            bytes[pos++]=(byte)(value>>8);
            bytes[pos++]=(byte)(value>>16);
            bytes[pos++]=(byte)(value>>24);
        }
        }
        else
        {
        for(int i=0; i<response.replyData.crtcs.length; i++)
        {
            value=response.replyData.crtcs[i].xid;
            bytes[pos++]=(byte)(value>>24);
            bytes[pos++]=(byte)(value>>16);
            bytes[pos++]=(byte)(value>>8);
            bytes[pos++]=(byte)value;
        }
        }

        // A single put writes the whole block, which is exactly 4 bytes per id.
        buffer.put(bytes);

        }
        else
        {
        for(int i=0; i<response.replyData.crtcs.length; i++)
        {
        buffer.putCARD32asInt(response.replyData.crtcs[i].xid);
        }
        }

        // Output ids follow the same 21-entry threshold and byte layout as the CRTC ids.
        if(response.replyData.outputs.length >= 21)
        {
        int pos = 0;
        byte[] bytes = new byte[4*response.replyData.outputs.length];
        if(buffer.order()==ByteOrder.LITTLE_ENDIAN)
        {
        for(int i=0; i<response.replyData.outputs.length; i++)
        {
            value=response.replyData.outputs[i].xid;
            bytes[pos++]=(byte)value;
            bytes[pos++]=(byte)(value>>8);
            bytes[pos++]=(byte)(value>>16);
            bytes[pos++]=(byte)(value>>24);
        }
        }
        else
        {
        for(int i=0; i<response.replyData.outputs.length; i++)
        {
            value=response.replyData.outputs[i].xid;
            bytes[pos++]=(byte)(value>>24);
            bytes[pos++]=(byte)(value>>16);
            bytes[pos++]=(byte)(value>>8);
            bytes[pos++]=(byte)value;
        }
        }
        buffer.put(bytes);

        }
        else
        {
            for(int i=0; i<response.replyData.outputs.length; i++)
            {
            buffer.putCARD32asInt(response.replyData.outputs[i].xid);
            }
        }

        // Mode records switch to one block of 32 bytes per record from two records on, the same
        // threshold readBody uses; the field order must match the reader's.
        if(response.replyData.modeInfos.length >= 2)
        {
        int pos = 0;
        byte[] bytes = new byte[32*response.replyData.modeInfos.length];
        if(buffer.order()==ByteOrder.LITTLE_ENDIAN)
        {
        for(int i=0; i<response.replyData.modeInfos.length; i++)
        {
        value=response.replyData.modeInfos[i].id.xid;
        bytes[pos++]=(byte)value;
        bytes[pos++]=(byte)(value>>8);
        bytes[pos++]=(byte)(value>>16);
        bytes[pos++]=(byte)(value>>24);

        // A 16-bit field is written low byte first, and the casts drop any bits above 16, so a
        // width of 1024 becomes 00 04.
        bytes[pos++]=(byte) response.replyData.modeInfos[i].width;
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].width>>8);

        bytes[pos++]=(byte) response.replyData.modeInfos[i].height;
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].height>>8);

        value=response.replyData.modeInfos[i].dotClock;
        bytes[pos++]=(byte)value;
        bytes[pos++]=(byte)(value>>8);
        bytes[pos++]=(byte)(value>>16);
        bytes[pos++]=(byte)(value>>24);

        bytes[pos++]=(byte) response.replyData.modeInfos[i].hSyncStart;
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].hSyncStart>>8);

        bytes[pos++]=(byte) response.replyData.modeInfos[i].hSyncEnd;
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].hSyncEnd>>8);

        bytes[pos++]=(byte) response.replyData.modeInfos[i].hTotal;
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].hTotal>>8);

        bytes[pos++]=(byte) response.replyData.modeInfos[i].hSkew;
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].hSkew>>8);

        bytes[pos++]=(byte) response.replyData.modeInfos[i].vSyncStart;
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].vSyncStart>>8);

        bytes[pos++]=(byte) response.replyData.modeInfos[i].vSyncEnd;
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].vSyncEnd>>8);

        bytes[pos++]=(byte) response.replyData.modeInfos[i].vTotal;
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].vTotal>>8);

        bytes[pos++]=(byte) response.replyData.modeInfos[i].nameLength;
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].nameLength>>8);

        value=response.replyData.modeInfos[i].modeFlags.value;
        bytes[pos++]=(byte)value;
        bytes[pos++]=(byte)(value>>8);
        bytes[pos++]=(byte)(value>>16);
        bytes[pos++]=(byte)(value>>24);

        }
        }
        else
        {
        for(int i=0; i<response.replyData.modeInfos.length; i++)
        {
        value=response.replyData.modeInfos[i].id.xid;
            bytes[pos++]=(byte)(value>>24);
            bytes[pos++]=(byte)(value>>16);
            bytes[pos++]=(byte)(value>>8);
            bytes[pos++]=(byte)value;

        // Big-endian writes the high byte first, so a width of 1024 becomes 04 00.
        bytes[pos++]=(byte) (response.replyData.modeInfos[i].width>>8);
        bytes[pos++]=(byte) response.replyData.modeInfos[i].width;

        bytes[pos++]=(byte) (response.replyData.modeInfos[i].height>>8);
        bytes[pos++]=(byte) response.replyData.modeInfos[i].height;

        value=response.replyData.modeInfos[i].dotClock;
            bytes[pos++]=(byte)(value>>24);
            bytes[pos++]=(byte)(value>>16);
            bytes[pos++]=(byte)(value>>8);
            bytes[pos++]=(byte)value;

        bytes[pos++]=(byte) (response.replyData.modeInfos[i].hSyncStart>>8);
        bytes[pos++]=(byte) response.replyData.modeInfos[i].hSyncStart;

        bytes[pos++]=(byte) (response.replyData.modeInfos[i].hSyncEnd>>8);
        bytes[pos++]=(byte) response.replyData.modeInfos[i].hSyncEnd;

        bytes[pos++]=(byte) (response.replyData.modeInfos[i].hTotal>>8);
        bytes[pos++]=(byte) response.replyData.modeInfos[i].hTotal;

        bytes[pos++]=(byte) (response.replyData.modeInfos[i].hSkew>>8);
        bytes[pos++]=(byte) response.replyData.modeInfos[i].hSkew;

        bytes[pos++]=(byte) (response.replyData.modeInfos[i].vSyncStart>>8);
        bytes[pos++]=(byte) response.replyData.modeInfos[i].vSyncStart;

        bytes[pos++]=(byte) (response.replyData.modeInfos[i].vSyncEnd>>8);
        bytes[pos++]=(byte) response.replyData.modeInfos[i].vSyncEnd;

        bytes[pos++]=(byte) (response.replyData.modeInfos[i].vTotal>>8);
        bytes[pos++]=(byte) response.replyData.modeInfos[i].vTotal;

        bytes[pos++]=(byte) (response.replyData.modeInfos[i].nameLength>>8);
        bytes[pos++]=(byte) response.replyData.modeInfos[i].nameLength;

        value=response.replyData.modeInfos[i].modeFlags.value;
            bytes[pos++]=(byte)(value>>24);
            bytes[pos++]=(byte)(value>>16);
            bytes[pos++]=(byte)(value>>8);
            bytes[pos++]=(byte)value;
        }
        }

        buffer.put(bytes);
        }
        else
        {
        // Short path: writes each field with its typed putter, producing the same 32 bytes per
        // record as the bulk branches.
        for(int i=0; i<response.replyData.modeInfos.length; i++)
        {
        buffer.putCARD32asInt(response.replyData.modeInfos[i].id.xid);
            buffer.putCARD16(response.replyData.modeInfos[i].width);
            buffer.putCARD16(response.replyData.modeInfos[i].height);
            buffer.putCARD32asInt(response.replyData.modeInfos[i].dotClock);
            buffer.putCARD16(response.replyData.modeInfos[i].hSyncStart);
            buffer.putCARD16(response.replyData.modeInfos[i].hSyncEnd);
            buffer.putCARD16(response.replyData.modeInfos[i].hTotal);
            buffer.putCARD16(response.replyData.modeInfos[i].hSkew);
            buffer.putCARD16(response.replyData.modeInfos[i].vSyncStart);
            buffer.putCARD16(response.replyData.modeInfos[i].vSyncEnd);
            buffer.putCARD16(response.replyData.modeInfos[i].vTotal);
            buffer.putCARD16(response.replyData.modeInfos[i].nameLength);
            buffer.putCARD32asInt(response.replyData.modeInfos[i].modeFlags.value);
        }
        }
        // The name bytes come last, and the true flag mirrors readBody's getLISTofINT8 call.
        buffer.putLISTofINT8(response.replyData.modeName, true);
    }

    /**
     * Rebuilds the reply from the compact stream written by encode. Every read here must match a
     * write in encode in kind, bit width and order, since changing one side alone shifts every
     * later field. This form has no pad bytes.
     */
    public static RRGetScreenResourcesCurrentReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // ---- body construction
        int value=buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        RawTIMESTAMP timestamp = new RawTIMESTAMP(value);
        // Both timestamps go through the same timestampCache in the client's shared response
        // cache, so encode and decode must use it in the same order for the caches on the two ends
        // to stay in step.
        value=buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        RawTIMESTAMP configTimestamp = new RawTIMESTAMP(value);
        // The counts size the arrays below, so they must be read before any list.
        int nCRTCs = buffer.decodeCARD16();
        int nOutputs = buffer.decodeCARD16();
        int nModeInfos = buffer.decodeCARD16();
        int nameSize = buffer.decodeCARD16();

        // a leading flag bit tells whether the id needs all 32 bits or fits in 29
        RawCRTC[] crtcs = new RawCRTC[nCRTCs];
        for(int i=0; i<crtcs.length; i++)
        {
        // The flag bit is read before each id, matching the writeLowOrderNBits call that precedes
        // every id in encode.
        if((buffer.readLowOrderNBits(1))==1)
        {value = buffer.decodeCARD32asInt(32);}
        else
        {value = buffer.decodeCARD32asInt(29);}
        crtcs[i]=new RawCRTC(value);
        }

        RawOUTPUT[] outputs = new RawOUTPUT[nOutputs];
        for(int i=0; i<outputs.length; i++)
        {
        if((buffer.readLowOrderNBits(1))==1)
        {value = buffer.decodeCARD32asInt(32);}
        else
        {value = buffer.decodeCARD32asInt(29);}
        outputs[i]=new RawOUTPUT(value);
        }

        RawMODE_INFO[] modeInfos = new RawMODE_INFO[nModeInfos];
        for(int i=0; i<modeInfos.length; i++)
        {
        if((buffer.readLowOrderNBits(1))==1)
        {value = buffer.decodeCARD32asInt(32);}
        else
        {value = buffer.decodeCARD32asInt(29);}
        RawMODE id = new RawMODE(value);

        // After the id, the mode fields use the default CARD16 and CARD32 decoders with no cache,
        // in the same order as the 32-byte wire record.
        int width = buffer.decodeCARD16();
        int height = buffer.decodeCARD16();
        int dotClock = buffer.decodeCARD32asInt();
        int hSyncStart = buffer.decodeCARD16();
        int hSyncEnd = buffer.decodeCARD16();
        int hTotal = buffer.decodeCARD16();
        int hSkew = buffer.decodeCARD16();
        int vSyncStart = buffer.decodeCARD16();
        int vSyncEnd = buffer.decodeCARD16();
        int vTotal = buffer.decodeCARD16();
        int nameLength = buffer.decodeCARD16();
        value = buffer.decodeCARD32asInt();
        RawSETofMODE_FLAGS modeFlags = new RawSETofMODE_FLAGS(value);

        modeInfos[i]=new RawMODE_INFO(id, width, height, dotClock, hSyncStart, hSyncEnd, hTotal, hSkew,
                vSyncStart, vSyncEnd, vTotal, nameLength, modeFlags);
        }

        // The name is read as exactly nameSize bytes; encode writes no length of its own for it,
        // so the count decoded above is the only length.
        byte[] modeName = buffer.decodeLISTofINT8(nameSize);

        RawScreenResourcesReply replyData = new RawScreenResourcesReply(timestamp, configTimestamp, nCRTCs, nOutputs, nModeInfos, nameSize, crtcs, outputs, modeInfos, modeName);
        // The client index and sequence number come from the forwarder's client state and request
        // queue entry, not from the stream.
        RawRRGetScreenResourcesCurrentReply reply = new RawRRGetScreenResourcesCurrentReply(clientCache.index, requestCache.sequenceNumber, replyData);
        return new RRGetScreenResourcesCurrentReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the reply body in compact form for decode to read back, field for field in decode's
     * order.
     */
    public static void encode(RawRRGetScreenResourcesCurrentReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // ---- body construction
        buffer.encodeCARD32asInt(response.replyData.timestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);
        buffer.encodeCARD32asInt(response.replyData.configTimestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);
        // Counts are sent from the count fields while the loops below run over array lengths;
        // decode sizes its lists from these counts, so the two must agree.
        buffer.encodeCARD16(response.replyData.nCRTCs);
        buffer.encodeCARD16(response.replyData.nOutputs);
        buffer.encodeCARD16(response.replyData.nModeInfos);
        buffer.encodeCARD16(response.replyData.nameSize);

        // ids with any of the top three bits set are flagged and sent in full
        for(int i=0; i<response.replyData.crtcs.length; i++)
        {
            // If the mask finds the top three bits clear, the id fits in 29 bits. Example:
            // 0x00400021 costs 1 + 29 = 30 bits, while 0x20000000 has bit 29 set and costs 1 + 32
            // = 33 bits.
            if((response.replyData.crtcs[i].xid&0xE0000000)!=0)
            {buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.replyData.crtcs[i].xid, 32);}
            else
            {buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.replyData.crtcs[i].xid, 29);}
        }

        for(int i=0; i<response.replyData.outputs.length; i++)
        {
            if((response.replyData.outputs[i].xid&0xE0000000)!=0)
            {buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.replyData.outputs[i].xid, 32);}
            else
            {buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.replyData.outputs[i].xid, 29);}
        }

        for(int i=0; i<response.replyData.modeInfos.length; i++)
        {
            if((response.replyData.modeInfos[i].id.xid&0xE0000000)!=0)
            {buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.replyData.modeInfos[i].id.xid, 32);}
            else
            {buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.replyData.modeInfos[i].id.xid, 29);}
        // The remaining mode fields are sent in wire-record order with the default encoders and no
        // cache.
        buffer.encodeCARD16(response.replyData.modeInfos[i].width);
        buffer.encodeCARD16(response.replyData.modeInfos[i].height);
        buffer.encodeCARD32asInt(response.replyData.modeInfos[i].dotClock);
        buffer.encodeCARD16(response.replyData.modeInfos[i].hSyncStart);
        buffer.encodeCARD16(response.replyData.modeInfos[i].hSyncEnd);
        buffer.encodeCARD16(response.replyData.modeInfos[i].hTotal);
        buffer.encodeCARD16(response.replyData.modeInfos[i].hSkew);
        buffer.encodeCARD16(response.replyData.modeInfos[i].vSyncStart);
        buffer.encodeCARD16(response.replyData.modeInfos[i].vSyncEnd);
        buffer.encodeCARD16(response.replyData.modeInfos[i].vTotal);
        buffer.encodeCARD16(response.replyData.modeInfos[i].nameLength);
        buffer.encodeCARD32asInt(response.replyData.modeInfos[i].modeFlags.value);
        }
        // No length is written with the name; decode relies on the nameSize value sent above.
        buffer.encodeLISTofINT8(response.replyData.modeName);
    }

    /**
     * Wraps a raw reply for the given server; it becomes the inherited response that the overrides
     * below read.
     */
    public RRGetScreenResourcesCurrentReplyEnvelope(RawRRGetScreenResourcesCurrentReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests getSize() minus 8 bytes because 8 bytes of the 32-byte fixed part are not
        // written here. The other 24 are the timestamps, counts and pad that writeBody writes,
        // followed by the lists and the padded name.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Passes the stored response to the static encoder along with the caller's caches.
        encode(response, requestCache, clientCache, buffer);
    }
}
