/*
 * Converts a RandR GetScreenResources reply between its object form and two byte forms: the plain
 * X wire body, read by readBody and written by writeBody through an XByteBuffer, and a compressed
 * form, read by decode and written by encode through XDecodeBuffer and XEncodeBuffer with
 * per-client caches. On the wire the body is two timestamps, four counts, eight pad bytes, then
 * the CRTC ids, output ids, 32-byte mode records and one block of mode name bytes. Each reader
 * must consume fields in exactly the order its writer produced them. getSize gives the full reply
 * length, which the instance writeBody uses to reserve space before writing. The factory maps the
 * RANDR major and RRGetScreenResources minor opcodes onto these methods, and each instance carries
 * one raw reply that its instance methods hand to the static ones.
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
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenResourcesReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * The static methods hold no fields of their own; the only shared state they touch is passed in,
 * such as the timestamp cache reached through clientCache in encode and decode.
 */
public final class RRGetScreenResourcesReplyEnvelope extends XReplyEnvelope<RawRRGetScreenResourcesReply>
{
    /**
     * Gets size of RRGetScreenResources reply
     *
     * @param response  reply to get size for
     * @return size
     */
    public static int getSize(RawRRGetScreenResourcesReply response)
    {
        // Length is computed from the array lengths rather than the stored counts, which matches
        // how writeBody sizes its lists; for example 2 CRTCs, 3 outputs, 4 modes and 13 name bytes
        // give 32+8+12+128+13 = 193 before padding.
        int sz = 32;                                                                                  // 8 bytes already read in (rep_type, rep_code, sequence_number, length) in x protocol reply header
                                                                                                      // + additional 24 from body
        sz += 4 * response.replyData.crtcs.length;
        sz += 4 * response.replyData.outputs.length;
        // Each mode info is a fixed 32-byte record: 4 id, 2 width, 2 height, 4 dot clock, eight
        // 2-byte fields and 4 flag bytes.
        sz += 32 * response.replyData.modeInfos.length;
        sz += response.replyData.modeName.length;
        // Only the name block gets padding, because every other part (32 fixed bytes, 4 per id, 32
        // per mode) is already a multiple of 4.
        sz += XByteBuffer.pad(response.replyData.modeName.length);
        return sz;
    }

    /**
     * Factory method used to create RRGetScreenResources reply envelop
     *
     * @param cid  id to associate with reply
     * @param sn   sequence number to associate with reply
     * @param rd   data to set in reply
     * @return reply
     */
    public static RRGetScreenResourcesReplyEnvelope create(int cid, int tag, long sn, RawScreenResourcesReply rd)
    {
        // Only builds objects and touches no buffer; tag and sn go into the raw reply, while cid
        // becomes the envelope's constructor argument.
        RawRRGetScreenResourcesReply r = new RawRRGetScreenResourcesReply(tag, sn, rd);
        return new RRGetScreenResourcesReplyEnvelope(r, cid);
    }

    /**
     *  Reads in RRGetScreenResources body of reply
     *
     * @param cid  id to associate with reply
     * @param sn   sequence number to associate with reply
     * @param sz   size of buffer
     * @param buffer buffer to read bytes off of
     * @return reply envelop
     */
    public static RRGetScreenResourcesReplyEnvelope readBody(int cid, int tag, long sn, int sz, XByteBuffer buffer)
    {
        // static body
        int timestamp = buffer.getCARD32asInt();
        // Fields are consumed strictly in wire order: two 32-bit timestamps, four 16-bit counts, 8
        // pad bytes, then the lists whose lengths the counts give. Reordering any read shifts
        // every later field.
        RawTIMESTAMP ts = new RawTIMESTAMP(timestamp);
        int configTimestamp = buffer.getCARD32asInt();
        RawTIMESTAMP cts = new RawTIMESTAMP(configTimestamp);
        // A count of zero yields an empty array, so the matching loop below is skipped and
        // consumes no bytes.
        int nCRTCs = buffer.getCARD16();
        int nOutputs = buffer.getCARD16();
        int nModeInfos = buffer.getCARD16();
        int nameSize = buffer.getCARD16();
        // Skips the 8 unused bytes that complete the 24-byte fixed body (4+4+2*4+8).
        buffer.skipPAD8(8);

        // dynamic body
        // LISTofCRTC

        RawCRTC[] crtcs = new RawCRTC[nCRTCs];
        // Lists of 21 or more CRTCs are fetched with one bulk get into a byte array and assembled
        // by hand, while shorter lists use one getCARD32asInt per id. Both paths consume exactly 4
        // bytes per entry, so the threshold does not change the wire format.
        if (crtcs.length >= 21)
        {
            int off = 0;
            // The array holds 4 bytes per CRTC id, e.g. 30 CRTCs read 120 bytes in one call.
            byte[] b = new byte[4 * crtcs.length];
            buffer.get(b);
            // The manual path bypasses the buffer's multi-byte getters, so it must choose the
            // assembly order itself from the buffer's reported byte order.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < crtcs.length; i++)
                {
                    // Little-endian: bytes 01 02 03 04 give 0x04030201. Masking each byte with
                    // 0xFF stops sign extension, and a top byte of 0x80 or above produces a
                    // negative int.
                    int xid = (int)((b[off++] &0xFF) | (b[off++] &0xFF) << 8 |
                                    (b[off++] &0xFF) << 16 | (b[off++] &0xFF) << 24);
                    crtcs[i] = new RawCRTC(xid);
                }
            }
            else
            {
                for (int i = 0; i < crtcs.length; i++)
                {
                    // Big-endian: the same bytes 01 02 03 04 give 0x01020304.
                    int xid = (int)(((b[off++] &0xFF) << 24) | ((b[off++] &0xFF) << 16) |
                                    ((b[off++] &0xFF) << 8) | (b[off++] &0xFF));
                    crtcs[i] = new RawCRTC(xid);
                }
            }
        }
        else
        {
            // Fallback for 0 to 20 CRTCs reads one id at a time through the buffer's own 32-bit
            // getter.
            for (int i = 0; i < crtcs.length; i++)
            {
                int xid = buffer.getCARD32asInt();
                crtcs[i] = new RawCRTC(xid);
            }
        }

        // LISTofOUTPUT

        RawOUTPUT[] outputs = new RawOUTPUT[nOutputs];
        // Output ids follow the CRTC list directly and use the same threshold of 21 and the same
        // two assembly paths.
        if (outputs.length >= 21)
        {
            int off = 0;
            byte[] b = new byte[4 * outputs.length];
            buffer.get(b);
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < outputs.length; i++)
                {
                    int xid = (int)((b[off++] &0xFF) | (b[off++] &0xFF) << 8 |
                                    (b[off++] &0xFF) << 16 | (b[off++] &0xFF) << 24);
                    outputs[i] = new RawOUTPUT(xid);
                }
            }
            else
            {
                for (int i = 0; i < outputs.length; i++)
                {
                    int xid = (int)(((b[off++] &0xFF) << 24) | ((b[off++] &0xFF) << 16) |
                                    ((b[off++] &0xFF) << 8) | (b[off++] &0xFF));
                    outputs[i] = new RawOUTPUT(xid);
                }
            }
        }
        else
        {
            for (int i = 0; i < outputs.length; i++)
            {
                int xid = buffer.getCARD32asInt();
                outputs[i] = new RawOUTPUT(xid);
            }
        }

        // LISTofMODE_INFO

        RawMODE_INFO[] modeInfos = new RawMODE_INFO[nModeInfos];
        // Mode infos switch to the bulk path at just 2 entries; each entry takes 32 bytes, so 5
        // modes read 160 bytes in one get.
        if (modeInfos.length >= 2)
        {
            int off = 0;
            byte[] b = new byte[32 * modeInfos.length];
            buffer.get(b);
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < modeInfos.length; i++)
                {
                    // off walks each 32-byte record in field order, ending at 32*(i+1) after entry
                    // i; any change to the field list must keep that per-entry total at 32 or
                    // every later record is misread.
                    int sid = (b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8 |
                                    (b[off++]  & 0xFF) << 16 | (b[off++]  & 0xFF) << 24;

                    RawMODE id = new RawMODE(sid);
                    // 16-bit fields are two masked bytes, so they land in 0..65535; e.g. bytes 80
                    // 07 give width 0x0780 = 1920.
                    int width = ((b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8);
                    int height = ((b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8);
                    int dotClock = (b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8 |
                                    (b[off++]  & 0xFF) << 16 | (b[off++]  & 0xFF) << 24;
                    int hSyncStart = ((b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8);
                    int hSyncEnd = ((b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8);
                    int hTotal = ((b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8);
                    int hSkew = ((b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8);
                    int vSyncStart = ((b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8);
                    int vSyncEnd = ((b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8);
                    int vTotal = ((b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8);
                    // nameLength is kept per mode as read; this method does not split modeName by
                    // these lengths but keeps the name bytes as one block.
                    int nameLength = ((b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8);

                    int sf = (b[off++]  & 0xFF) | (b[off++]  & 0xFF) << 8 |
                             (b[off++]  & 0xFF) << 16 | (b[off++]  & 0xFF) << 24;

                    // Flags are wrapped as the raw 32-bit value with no interpretation at this
                    // point.
                    RawSETofMODE_FLAGS mf = new RawSETofMODE_FLAGS(sf);
                    modeInfos[i] = new RawMODE_INFO(id, width, height, dotClock, hSyncStart, hSyncEnd, hTotal, hSkew, vSyncStart, vSyncEnd, vTotal, nameLength, mf);
                }
            }
            else
            {
                for (int i = 0; i < modeInfos.length; i++)
                {
                    int sid = ((b[off++]  & 0xFF) << 24) | ((b[off++]  & 0xFF) << 16) |
                                    ((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF);

                    RawMODE id = new RawMODE(sid);
                    // Big-endian pairs put the high byte first, so bytes 07 80 give the same width
                    // of 1920.
                    int width = (((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF));
                    int height = (((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF));
                    int dotClock = ((b[off++]  & 0xFF) << 24) | ((b[off++]  & 0xFF) << 16) |
                                    ((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF);
                    int hSyncStart = (((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF));
                    int hSyncEnd = (((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF));
                    int hTotal = (((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF));
                    int hSkew = (((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF));
                    int vSyncStart = (((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF));
                    int vSyncEnd = (((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF));
                    int vTotal = (((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF));
                    int nameLength = (((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF));

                    int sf = ((b[off++]  & 0xFF) << 24) | ((b[off++]  & 0xFF) << 16) |
                             ((b[off++]  & 0xFF) << 8) | (b[off++]  & 0xFF);

                    RawSETofMODE_FLAGS mf = new RawSETofMODE_FLAGS(sf);
                    modeInfos[i] = new RawMODE_INFO(id, width, height, dotClock, hSyncStart, hSyncEnd, hTotal, hSkew, vSyncStart, vSyncEnd, vTotal, nameLength, mf);
                }
            }
        }
        else
        {

            // Fallback for 0 or 1 modes reads the same 13 fields in the same order through the
            // buffer's getters, consuming 32 bytes per mode as the bulk path does.
            for (int i = 0; i < modeInfos.length; i++)
            {
                int sid = buffer.getCARD32asInt();
                RawMODE id = new RawMODE(sid);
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
                int sf = buffer.getCARD32asInt();
                RawSETofMODE_FLAGS mf = new RawSETofMODE_FLAGS(sf);
                modeInfos[i] = new RawMODE_INFO(id, width, height, dotClock, hSyncStart, hSyncEnd, hTotal, hSkew, vSyncStart, vSyncEnd, vTotal, nameLength, mf);

            }
        }

        // LISTofCARD8

        byte[] modeName = new byte[nameSize];
        // The names of all modes arrive as one block of nameSize bytes after the mode list; true
        // is passed here as it is in writeBody's putLISTofINT8, keeping the two sides matched.
        buffer.getLISTofINT8(modeName, true);
        // Counts and arrays are both stored; here they agree because each array was sized from its
        // count.
        RawScreenResourcesReply rgrr = new RawScreenResourcesReply (ts, cts, nCRTCs, nOutputs, nModeInfos, nameSize, crtcs, outputs, modeInfos, modeName);
        RawRRGetScreenResourcesReply r = new RawRRGetScreenResourcesReply(tag, sn, rgrr);
        return new RRGetScreenResourcesReplyEnvelope(r, cid);
    }

    /**
     *  Writes RRGetScreenResources body of reply
     *
     * @param reply  reply to write body of
     * @param buffer buffer to write bytes to
     */
    public static void writeBody(RawRRGetScreenResourcesReply reply, XByteBuffer buffer)
    {
        // static body
        buffer.putCARD32asInt(reply.replyData.timestamp.value);
        // Mirrors readBody field for field. The counts written here come from the stored count
        // fields while the lists below are driven by the array lengths, so the two must be equal
        // or a reader misplaces every later field.
        buffer.putCARD32asInt(reply.replyData.configTimestamp.value);
        buffer.putCARD16(reply.replyData.nCRTCs);
        buffer.putCARD16(reply.replyData.nOutputs);
        buffer.putCARD16(reply.replyData.nModeInfos);
        buffer.putCARD16(reply.replyData.nameSize);
        // Writes the 8 filler bytes that readBody skips, completing the 24-byte fixed body.
        buffer.putPAD8(8);

        // dynamic body
        // LISTofCRTC

        if (reply.replyData.crtcs.length >= 21)
        {
            int off = 0;
            // Bulk path for 21 or more CRTCs: the bytes are laid out in a local array in the
            // buffer's byte order and written with one put. Either path yields identical bytes, so
            // this threshold and readBody's need not agree.
            byte[] b = new byte[4 * reply.replyData.crtcs.length];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < reply.replyData.crtcs.length; i++)
                {
                    // Little-endian puts the low byte first; xid 0x00400021 is written as 21 00 40
                    // 00.
                    b[off++] = (byte)reply.replyData.crtcs[i].xid;
                    b[off++] = (byte)(reply.replyData.crtcs[i].xid >> 8);
                    b[off++] = (byte)(reply.replyData.crtcs[i].xid >> 16);
                    b[off++] = (byte)(reply.replyData.crtcs[i].xid >> 24);
                }
            }
            else
            {
                for (int i = 0; i < reply.replyData.crtcs.length; i++)
                {
                    // Big-endian puts the high byte first; 0x00400021 becomes 00 40 00 21.
                    b[off++] = (byte)(reply.replyData.crtcs[i].xid >> 24);
                    b[off++] = (byte)(reply.replyData.crtcs[i].xid >> 16);
                    b[off++] = (byte)(reply.replyData.crtcs[i].xid >> 8);
                    b[off++] = (byte)reply.replyData.crtcs[i].xid;
                }
            }
            // Nothing reaches the buffer until every entry has been laid out in b.
            buffer.put(b);
        }
        else
        {
            // Fallback for 0 to 20 CRTCs writes each id through the buffer's own 32-bit putter.
            for (int i = 0; i < reply.replyData.crtcs.length; i++)
            {
                buffer.putCARD32asInt(reply.replyData.crtcs[i].xid);
            }
        }

        // LISTofOUTPUT

        if (reply.replyData.outputs.length >= 21)
        {
            // Output ids use the same threshold and layout as CRTC ids, directly after them.
            int off = 0;
            byte[] b = new byte[4 * reply.replyData.outputs.length];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < reply.replyData.outputs.length; i++)
                {
                    b[off++] = (byte)reply.replyData.outputs[i].xid;
                    b[off++] = (byte)(reply.replyData.outputs[i].xid >> 8);
                    b[off++] = (byte)(reply.replyData.outputs[i].xid >> 16);
                    b[off++] = (byte)(reply.replyData.outputs[i].xid >> 24);
                }
            }
            else
            {
                for (int i = 0; i < reply.replyData.outputs.length; i++)
                {
                    b[off++] = (byte)(reply.replyData.outputs[i].xid >> 24);
                    b[off++] = (byte)(reply.replyData.outputs[i].xid >> 16);
                    b[off++] = (byte)(reply.replyData.outputs[i].xid >> 8);
                    b[off++] = (byte)reply.replyData.outputs[i].xid;
                }
            }
            buffer.put(b);
        }
        else
        {
            for (int i = 0; i < reply.replyData.outputs.length; i++)
            {
                buffer.putCARD32asInt(reply.replyData.outputs[i].xid);
            }
        }

        // LISTofMODE_INFO

        if (reply.replyData.modeInfos.length >= 2)
        {
            int off = 0;
            // Mode infos use the bulk path from 2 entries; b holds 32 bytes per mode, and off must
            // end exactly at b.length.
            byte[] b = new byte[32 * reply.replyData.modeInfos.length];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < reply.replyData.modeInfos.length; i++)
                {
                    b[off++] = (byte)reply.replyData.modeInfos[i].id.xid;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].id.xid >> 8);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].id.xid >> 16);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].id.xid >> 24);

                    // Casting to byte keeps only the low 8 bits, so only the low 16 bits of width
                    // and the other 2-byte fields reach the wire; a width of 1920 is written 80
                    // 07.
                    b[off++] = (byte)reply.replyData.modeInfos[i].width;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].width >> 8);

                    b[off++] = (byte)reply.replyData.modeInfos[i].height;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].height >> 8);

                    b[off++] = (byte)reply.replyData.modeInfos[i].dotClock;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].dotClock >> 8);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].dotClock >> 16);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].dotClock >> 24);

                    b[off++] = (byte)reply.replyData.modeInfos[i].hSyncStart;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].hSyncStart >> 8);

                    b[off++] = (byte)reply.replyData.modeInfos[i].hSyncEnd;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].hSyncEnd >> 8);

                    b[off++] = (byte)reply.replyData.modeInfos[i].hTotal;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].hTotal >> 8);

                    b[off++] = (byte)reply.replyData.modeInfos[i].hSkew;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].hSkew >> 8);

                    b[off++] = (byte)reply.replyData.modeInfos[i].vSyncStart;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].vSyncStart >> 8);

                    b[off++] = (byte)reply.replyData.modeInfos[i].vSyncEnd;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].vSyncEnd >> 8);

                    b[off++] = (byte)reply.replyData.modeInfos[i].vTotal;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].vTotal >> 8);

                    b[off++] = (byte)reply.replyData.modeInfos[i].nameLength;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].nameLength >> 8);

                    // Flags go out as the full 32-bit raw value, low byte first.
                    b[off++] = (byte)reply.replyData.modeInfos[i].modeFlags.value;
                    b[off++] = (byte)(reply.replyData.modeInfos[i].modeFlags.value >> 8);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].modeFlags.value >> 16);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].modeFlags.value >> 24);
                }
            }
            else
            {
                for (int i = 0; i < reply.replyData.modeInfos.length; i++)
                {
                    b[off++] = (byte)(reply.replyData.modeInfos[i].id.xid >> 24);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].id.xid >> 16);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].id.xid >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].id.xid;

                    // Big-endian mode fields put the high byte first, so 1920 is written 07 80.
                    b[off++] = (byte)(reply.replyData.modeInfos[i].width >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].width;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].height >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].height;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].dotClock >> 24);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].dotClock >> 16);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].dotClock >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].dotClock;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].hSyncStart >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].hSyncStart;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].hSyncEnd >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].hSyncEnd;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].hTotal >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].hTotal;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].hSkew >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].hSkew;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].vSyncStart >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].vSyncStart;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].vSyncEnd >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].vSyncEnd;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].vTotal >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].vTotal;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].nameLength >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].nameLength;

                    b[off++] = (byte)(reply.replyData.modeInfos[i].modeFlags.value >> 24);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].modeFlags.value >> 16);
                    b[off++] = (byte)(reply.replyData.modeInfos[i].modeFlags.value >> 8);
                    b[off++] = (byte)reply.replyData.modeInfos[i].modeFlags.value;
                }
            }
            // One put writes all 32*n mode bytes at once.
            buffer.put(b);
        }
        else
        {
            // Fallback for 0 or 1 modes writes the same 13 fields in the same order through the
            // buffer's putters.
            for (int i = 0; i < reply.replyData.modeInfos.length; i++)
            {
                buffer.putCARD32asInt(reply.replyData.modeInfos[i].id.xid);
                buffer.putCARD16(reply.replyData.modeInfos[i].width);
                buffer.putCARD16(reply.replyData.modeInfos[i].height);
                buffer.putCARD32asInt(reply.replyData.modeInfos[i].dotClock);
                buffer.putCARD16(reply.replyData.modeInfos[i].hSyncStart);
                buffer.putCARD16(reply.replyData.modeInfos[i].hSyncEnd);
                buffer.putCARD16(reply.replyData.modeInfos[i].hTotal);
                buffer.putCARD16(reply.replyData.modeInfos[i].hSkew);
                buffer.putCARD16(reply.replyData.modeInfos[i].vSyncStart);
                buffer.putCARD16(reply.replyData.modeInfos[i].vSyncEnd);
                buffer.putCARD16(reply.replyData.modeInfos[i].vTotal);
                buffer.putCARD16(reply.replyData.modeInfos[i].nameLength);
                buffer.putCARD32asInt(reply.replyData.modeInfos[i].modeFlags.value);
            }
        }

        // LISTofCARD8

        buffer.putLISTofINT8(reply.replyData.modeName, true);
    }

    /**
     *  Decodes RRGetScreenResources body of reply
     *
     * @param cid  id to associate with reply
     * @param requestCache   seq number cache to aid in decoding
     * @param clientCache tag entry to aid in decoding
     * @param buffer buffer to decode off of
     * @return reply envelop
     */
    public static RRGetScreenResourcesReplyEnvelope decode(int cid, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // static body
        int timestamp = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache,  Integer.SIZE);
        // Decoding must read values in exactly the order encode writes them, and unlike readBody
        // it reads no pad bytes. Both timestamps go through the same timestampCache in the same
        // order as encode, so skipping or reordering one would leave the two sides' caches out of
        // step.
        RawTIMESTAMP ts = new RawTIMESTAMP(timestamp);
        int configTimestamp = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, Integer.SIZE);
        RawTIMESTAMP cts = new RawTIMESTAMP(configTimestamp);
        // Counts use plain CARD16 decoding with no cache, matching encodeCARD16 in encode.
        int nCRTCs = buffer.decodeCARD16();
        int nOutputs = buffer.decodeCARD16();
        int nModeInfos = buffer.decodeCARD16();
        int nameSize = buffer.decodeCARD16();

        // dynamic body
        // LISTofCRTC

        RawCRTC[] crtcs = new RawCRTC[nCRTCs];
        // Each id is preceded by a 1-bit flag: 1 means a value of width Integer.SIZE (32) follows,
        // and 0 means width Integer.SIZE - 3 (29), mirroring the choice made in encode.
        for (int i = 0; i < crtcs.length; i++)
        {
            int xid;
            if (buffer.readLowOrderNBits(1) == 1)
            {
                xid = buffer.decodeCARD32asInt(Integer.SIZE);
            }
            else
            {
                xid = buffer.decodeCARD32asInt(Integer.SIZE - 3);
            }
            crtcs[i] = new RawCRTC(xid);
        }

        // LISTofOUTPUT

        RawOUTPUT[] outputs = new RawOUTPUT[nOutputs];
        // Output ids use the same flag-plus-width scheme as CRTC ids.
        for (int i = 0; i < outputs.length; i++)
        {
            int xid;
            if (buffer.readLowOrderNBits(1) == 1)
            {
                xid = buffer.decodeCARD32asInt(Integer.SIZE);
            }
            else
            {
                xid = buffer.decodeCARD32asInt(Integer.SIZE - 3);
            }
            outputs[i] = new RawOUTPUT(xid);
        }

        // LISTofMODE_INFO

        RawMODE_INFO[] modeInfos = new RawMODE_INFO[nModeInfos];
        // Mode ids use the same flag-plus-width scheme, followed by the fixed fields of the
        // record.
        for (int i = 0; i < modeInfos.length; i++)
        {
            int x;
            if (buffer.readLowOrderNBits(1) == 1)
            {
                x = buffer.decodeCARD32asInt(Integer.SIZE);
            }
            else
            {
                x = buffer.decodeCARD32asInt(Integer.SIZE - 3);
            }
            RawMODE id = new RawMODE(x);
            int width = buffer.decodeCARD16();
            int height = buffer.decodeCARD16();
            // dotClock and the mode flags use default-width CARD32 decoding, paired with the
            // default-width encodeCARD32asInt calls in encode.
            int dotClock = buffer.decodeCARD32asInt();
            int hSyncStart = buffer.decodeCARD16();
            int hSyncEnd = buffer.decodeCARD16();
            int hTotal = buffer.decodeCARD16();
            int hSkew = buffer.decodeCARD16();
            int vSyncStart = buffer.decodeCARD16();
            int vSyncEnd = buffer.decodeCARD16();
            int vTotal = buffer.decodeCARD16();
            int nameLength = buffer.decodeCARD16();
            int modeFlagsValue = buffer.decodeCARD32asInt();
            RawSETofMODE_FLAGS mf = new RawSETofMODE_FLAGS(modeFlagsValue);
            modeInfos[i] = new RawMODE_INFO(id, width, height, dotClock, hSyncStart, hSyncEnd, hTotal, hSkew, vSyncStart, vSyncEnd, vTotal, nameLength, mf);
        }

        // LISTofCARD8

        byte[] modeName = buffer.decodeLISTofINT8(nameSize);

        // Counts and arrays agree here because each array was sized from its decoded count.
        RawScreenResourcesReply rgrr = new RawScreenResourcesReply (ts, cts, nCRTCs, nOutputs, nModeInfos, nameSize, crtcs, outputs, modeInfos, modeName);
        // The compressed body carries no tag or sequence number; they come from clientCache.index
        // and the request queue entry's sequenceNumber instead.
        RawRRGetScreenResourcesReply r = new RawRRGetScreenResourcesReply(clientCache.index, requestCache.sequenceNumber, rgrr);
        return new RRGetScreenResourcesReplyEnvelope(r, cid);
    }

    /**
     *  Encoded RRGetScreenResources body of reply
     *
     * @param reply  reply to encode body of
     * @param requestCache   seq number cache to aid in encoding
     * @param clientCache tag entry to aid in encoding
     * @param buffer buffer to put encoded bytes into
     */
    public static void encode(RawRRGetScreenResourcesReply reply, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // static body
        buffer.encodeCARD32asInt(reply.replyData.timestamp.value, clientCache.responseCache.commonCache.timestampCache, Integer.SIZE);
        // Field order must match decode exactly; both timestamps pass through the shared
        // timestampCache in the same order that decode reads them.
        buffer.encodeCARD32asInt(reply.replyData.configTimestamp.value, clientCache.responseCache.commonCache.timestampCache, Integer.SIZE );
        // Counts come from the stored fields while the loops below use array lengths; if they
        // differ, decode builds arrays of the wrong size and misreads everything after them.
        buffer.encodeCARD16(reply.replyData.nCRTCs);
        buffer.encodeCARD16(reply.replyData.nOutputs);
        buffer.encodeCARD16(reply.replyData.nModeInfos);
        buffer.encodeCARD16(reply.replyData.nameSize);

        // dynamic body
        // LISTofCRTC

        for (int i = 0; i < reply.replyData.crtcs.length; i++)
        {
            // Mask 0xe0000000 tests the top three bits. An xid such as 0x00400021 has them clear,
            // so flag 0 and a 29-bit width are written; 0xE0000001 has them set, so flag 1 and the
            // full 32 bits are written.
            if (((reply.replyData.crtcs[i].xid & 0xe0000000) != 0))
            {
                // The flag must precede the value because decode reads the flag first to pick the
                // width.
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(reply.replyData.crtcs[i].xid, Integer.SIZE);
            }
            else
            {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(reply.replyData.crtcs[i].xid, Integer.SIZE - 3);
            }
        }

        // LISTofOUTPUT

        for (int i = 0; i < reply.replyData.outputs.length; i++)
        {
            // Output ids use the same top-three-bit test and flag order as CRTC ids.
            if (((reply.replyData.outputs[i].xid & 0xe0000000) != 0))
            {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(reply.replyData.outputs[i].xid, Integer.SIZE);
            }
            else
            {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(reply.replyData.outputs[i].xid, Integer.SIZE - 3);
            }
        }

        // LISTofMODE_INFO

        for (int i = 0; i < reply.replyData.modeInfos.length; i++)
        {
            // Mode ids get the same flag scheme; the rest of each record follows with no flag.
            if (((reply.replyData.modeInfos[i].id.xid & 0xe0000000) != 0))
            {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(reply.replyData.modeInfos[i].id.xid, Integer.SIZE);
            }
            else
            {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(reply.replyData.modeInfos[i].id.xid, Integer.SIZE - 3);
            }
            // Remaining mode fields use fixed encodings in wire order, matching decode's reads one
            // for one.
            buffer.encodeCARD16(reply.replyData.modeInfos[i].width);
            buffer.encodeCARD16(reply.replyData.modeInfos[i].height);
            buffer.encodeCARD32asInt(reply.replyData.modeInfos[i].dotClock);
            buffer.encodeCARD16(reply.replyData.modeInfos[i].hSyncStart);
            buffer.encodeCARD16(reply.replyData.modeInfos[i].hSyncEnd);
            buffer.encodeCARD16(reply.replyData.modeInfos[i].hTotal);
            buffer.encodeCARD16(reply.replyData.modeInfos[i].hSkew);
            buffer.encodeCARD16(reply.replyData.modeInfos[i].vSyncStart);
            buffer.encodeCARD16(reply.replyData.modeInfos[i].vSyncEnd);
            buffer.encodeCARD16(reply.replyData.modeInfos[i].vTotal);
            buffer.encodeCARD16(reply.replyData.modeInfos[i].nameLength);
            buffer.encodeCARD32asInt(reply.replyData.modeInfos[i].modeFlags.value);
        }

        // LISTofCARD8

        buffer.encodeLISTofINT8(reply.replyData.modeName);
    }

    /**
     * Reply factory for RRGetScreenResources requests
     */
    public static final IReplyFactory<RawRRGetScreenResourcesReply> factory = new IReplyFactory<RawRRGetScreenResourcesReply>()
    {
        /** {@inheritDoc} */
        public OpCode getMajorOpCode()
        {
            // Major RANDR together with minor RRGetScreenResources identify the replies this
            // factory handles.
            return OpCode.RANDR;
        }

        /** {@inheritDoc} */
        public Enum getMinorOpCode()
        {
            return RandROpCode.RRGetScreenResources;
        }

        /** {@inheritDoc} */
        public RRGetScreenResourcesReplyEnvelope create(int tag, RawRRGetScreenResourcesReply reply)
        {
            // The given tag becomes the envelope's constructor argument, as in the static create.
            return new RRGetScreenResourcesReplyEnvelope(reply, tag);
        }

        /** {@inheritDoc} */
        public RRGetScreenResourcesReplyEnvelope readBody(int tag, int cid, byte data, long sn, int sz, XByteBuffer buffer)
        {
            // Delegates to the static readBody, which parses the plain wire body.
            return RRGetScreenResourcesReplyEnvelope.readBody(tag,  cid, sn,  sz, buffer);
        }

        /** {@inheritDoc} */
        public RRGetScreenResourcesReplyEnvelope decode(int cid, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            // Delegates to the static decode, which takes the tag and sequence number from the
            // caches rather than the stream.
            return RRGetScreenResourcesReplyEnvelope.decode(cid,  requestCache,  clientCache, buffer);
        }
    };

    public RRGetScreenResourcesReplyEnvelope(RawRRGetScreenResourcesReply reply, int tag)
    {
        // Stores the reply in the superclass, where getSize, writeBody and encode read it back as
        // response.
        super(reply, tag);
    }

    /**  {@inheritDoc} */
    public int getSize() {
        // Delegates to the static getSize with the stored reply.
        return getSize(response);
    }

    /**  {@inheritDoc} */
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // getSize counts the 8 header bytes that this body writer does not emit, so 8 is
        // subtracted; the rest covers the 24-byte fixed body, the lists and the padded name.
        XByteBuffer bb = buffer.need(getSize() - 8);
        writeBody(response , bb );
    }

    /**  {@inheritDoc} */
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // Delegates to the static encoder with the stored reply.
        encode(response, requestCache, clientCache, buffer);
    }
}
