/*
 * Carries the reply to an XInput open-device request between its wire form and its compressed
 * stream form; the reply is a list of input classes, each made of a class byte and an event type
 * base byte. readBody and writeBody handle the wire form: one count byte, 23 padding bytes, then
 * two bytes per class. encode and decode handle the compressed form, which keeps the count and the
 * pairs but drops the padding. The factory routes by opcode to the static methods, and the
 * instance methods pass the wrapped reply to those same static methods.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawINPUTCLASSINFO;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputOpenDeviceReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Reply envelope for XInputOpenDevice.
 */
public final class XInputOpenDeviceReplyEnvelope
     extends XReplyEnvelope<RawXInputOpenDeviceReply>
{
    /**
     * Registered under the XINPUT major opcode with the open-device minor opcode; its create,
     * readBody and decode forward to this class's static methods, so each parsing rule lives in
     * one place.
     */
    public static final IReplyFactory<RawXInputOpenDeviceReply> factory = new IReplyFactory<RawXInputOpenDeviceReply>() {
        @Override
        public OpCode getMajorOpCode() { return OpCode.XINPUT; }

        @Override
        public Enum  getMinorOpCode() { return XInputOpCode.XInputOpenDevice; }

        @Override
        public XInputOpenDeviceReplyEnvelope create(int xServerId, RawXInputOpenDeviceReply reply) {
            return new XInputOpenDeviceReplyEnvelope(reply, xServerId);
        }

        @Override
        public XInputOpenDeviceReplyEnvelope readBody(int xServerId, int xClientId, byte data1, long reqSeqNo, int length, XByteBuffer buffer) {
            return XInputOpenDeviceReplyEnvelope.readBody(xServerId, xClientId, reqSeqNo, length, buffer);
        }

        @Override
        public XInputOpenDeviceReplyEnvelope decode(int xServerId, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputOpenDeviceReplyEnvelope.decode(xServerId, requestEntry, clientCache, buffer);
        }
    };

    /* Object methods */
    public XInputOpenDeviceReplyEnvelope(RawXInputOpenDeviceReply response, int xServerId) {
        super(response, xServerId);
    }

    @Override
    public int getSize() {
        return XInputOpenDeviceReplyEnvelope.getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The first 8 bytes are not written here, so only getSize() minus 8 is requested: for 3
        // classes that is 38 - 8 = 30, which is 1 count byte, 23 padding bytes and 6 pair bytes.
        XByteBuffer buffer = output.need(getSize() - 8);
        XInputOpenDeviceReplyEnvelope.writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        XInputOpenDeviceReplyEnvelope.encode(response, requestCache, clientCache, buffer);
    }

    /* Static methods */
    public static int getSize(RawXInputOpenDeviceReply reply) {
        int size =  32;

        // The payload size comes from the info array length, 2 bytes per class: 3 classes give 32
        // + 6 = 38.
        size += 2 * reply.info.length;

        return size;
    }

    public static XInputOpenDeviceReplyEnvelope create(int xServerId, int xClientId, long requestId, int numClasses, RawINPUTCLASSINFO[] classes_) {
        RawXInputOpenDeviceReply response = new RawXInputOpenDeviceReply(xClientId, requestId, numClasses, classes_);

        return new XInputOpenDeviceReplyEnvelope(response, xServerId);
    }

    public static XInputOpenDeviceReplyEnvelope readBody(int xServerId, int xClientId, long requestId, int length, XByteBuffer buffer) {
        int count;
        RawINPUTCLASSINFO[] classes_;

        // The count is an unsigned byte, so it ranges from 0 to 255; a zero count gives an empty
        // array, and no payload bytes are read.
        count = buffer.getCARD8asInt();
        buffer.skipPAD8(23);

        classes_ = new RawINPUTCLASSINFO[count];
        // With 11 or more classes, all pairs are taken in one bulk read of 2 bytes per class and
        // then unpacked from that array; shorter lists are read pair by pair. Both paths consume
        // the same bytes in the same order.
        if (classes_.length >= 11) {
            int n = 0;
            byte[] tmp;
            int i;

            tmp = new byte[2 * classes_.length];
            buffer.get(tmp);
            // Each field is a single byte, so byte order does not change how a pair is unpacked,
            // and both branches build the classes alike.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for(i = 0; i < classes_.length; i++) {
                    int cClass = ((int)tmp[n++] & 0xff);
                    int eventTypeBase = ((int)tmp[n++] & 0xff);
                    classes_[i] = new RawINPUTCLASSINFO(cClass, eventTypeBase);
                }
            } else {
                for(i = 0; i < classes_.length; i++) {
                    int cClass = ((int)tmp[n++] & 0xff);
                    int eventTypeBase = ((int)tmp[n++] & 0xff);
                    classes_[i] = new RawINPUTCLASSINFO(cClass, eventTypeBase);
                }
            }
        } else {
            for(int i = 0; i < classes_.length; i++) {
                int cclass = buffer.getCARD8asInt();
                int eventTypeBase = buffer.getCARD8asInt();
                classes_[i] =  new RawINPUTCLASSINFO(cclass, eventTypeBase);
            }
        }

        RawXInputOpenDeviceReply response = new RawXInputOpenDeviceReply(xClientId, requestId, count, classes_);

        return new XInputOpenDeviceReplyEnvelope(response, xServerId);
    }

    public static void writeBody(RawXInputOpenDeviceReply response, XByteBuffer buffer)
    {
        // numClasses is written as the count, but the pairs that follow come from info, so the two
        // must agree for readBody and decode to read back the same number of pairs.
        buffer.putCARD8asInt(response.numClasses);
        buffer.putPAD8(23);

        // Uses the same 11-class threshold as readBody: longer lists are packed into one byte
        // array and written with a single put.
        if (response.info.length >= 11) {
            int n = 0;
            byte out[] = new byte[2 * response.info.length];

            if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for(int i = 0; i < response.info.length; i++) {
                    out[n++]   = (byte) response.info[i].cClass;
                    out[n++]   = (byte) response.info[i].eventTypeBase;
                }
            } else {
                for(int i = 0; i < response.info.length; i++) {
                    out[n++] = (byte) response.info[i].cClass;
                    out[n++] = (byte) response.info[i].eventTypeBase;
                }
            }
            buffer.put(out);
        } else {
            for(int i = 0; i < response.info.length; i++) {
                buffer.putCARD8asInt(response.info[i].cClass);
                buffer.putCARD8asInt(response.info[i].eventTypeBase);
            }
        }
    }

    public static void encode(RawXInputOpenDeviceReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // The compressed form keeps the field order but leaves out the 23 padding bytes, so decode
        // must read the count first and then the pairs in this order.
        buffer.encodeCARD8asInt(response.numClasses);

        for(int i = 0; i < response.info.length; i++) {
            buffer.encodeCARD8asInt(response.info[i].cClass);
            buffer.encodeCARD8asInt(response.info[i].eventTypeBase);
        }
    }

    public static XInputOpenDeviceReplyEnvelope decode(int xServerId, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        int i, count;
        RawINPUTCLASSINFO[] classes_;

        count = buffer.decodeCARD8asInt();

        classes_ = new RawINPUTCLASSINFO[count];

        for(i = 0; i < classes_.length; i++) {
            int cclass = buffer.decodeCARD8asInt();
            int eventTypeBase = buffer.decodeCARD8asInt();
            classes_[i] =  new RawINPUTCLASSINFO(cclass, eventTypeBase);
        }

        // The client id and sequence number are not in the compressed stream; they are restored
        // from the client state index and the queued request entry.
        RawXInputOpenDeviceReply response = new RawXInputOpenDeviceReply(clientCache.index, requestEntry.sequenceNumber, count, classes_);

        return new XInputOpenDeviceReplyEnvelope(response, xServerId);
    }
}
