/*
 * Carries the reply to an XInput device-state query between the wire form and the compressed
 * stream form; the reply is a list of input class states. Each state has a four-byte header (class
 * id, length, item count and mode) followed by a payload chosen by class id. Valuator classes add
 * one 32-bit value per item, button and key classes add 32 bytes of state, and other classes add
 * nothing. getSize, readBody, writeBody, decode and encode all apply this same class test, so a
 * change to one payload rule must be made in all five to keep sizes and byte positions in step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawINPUTSTATE;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputQueryDeviceStateReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceClass;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Reply envelope for XInputQueryDeviceState.
 */
public final class XInputQueryDeviceStateReplyEnvelope
     extends XReplyEnvelope<RawXInputQueryDeviceStateReply>
{

    /**
     * Registered under the XINPUT major opcode with the query-device-state minor opcode; create,
     * readBody and decode forward to the static methods of this class.
     */
    public static final IReplyFactory<RawXInputQueryDeviceStateReply> factory = new IReplyFactory<RawXInputQueryDeviceStateReply>() {
        @Override
        public OpCode getMajorOpCode() { return OpCode.XINPUT; }

        @Override
        public Enum  getMinorOpCode() { return XInputOpCode.XInputQueryDeviceState; }

        @Override
        public XInputQueryDeviceStateReplyEnvelope create(int xServerId, RawXInputQueryDeviceStateReply reply) {
            return new XInputQueryDeviceStateReplyEnvelope(reply, xServerId);
        }

        @Override
        public XInputQueryDeviceStateReplyEnvelope readBody(int xServerId, int xClientId, byte data1, long reqSeqNo, int length, XByteBuffer buffer) {
            return XInputQueryDeviceStateReplyEnvelope.readBody(xServerId, xClientId, reqSeqNo, length, buffer);
        }

        @Override
        public XInputQueryDeviceStateReplyEnvelope decode(int xServerId, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputQueryDeviceStateReplyEnvelope.decode(xServerId, requestEntry, clientCache, buffer);
        }
    };

    /* Object methods */
    public XInputQueryDeviceStateReplyEnvelope(RawXInputQueryDeviceStateReply response, int xServerId) {
        super(response, xServerId);
    }

    @Override
    public int getSize() {
        return XInputQueryDeviceStateReplyEnvelope.getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests every byte except the first 8, which are not written here. For the 80-byte
        // example in getSize that is 72: 1 count byte, 23 padding bytes, then a 12-byte valuator
        // state and a 36-byte key state.
        XByteBuffer buffer = output.need(getSize() - 8);
        XInputQueryDeviceStateReplyEnvelope.writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        XInputQueryDeviceStateReplyEnvelope.encode(response, requestCache, clientCache, buffer);
    }

    /* Static methods */
    public static int getSize(RawXInputQueryDeviceStateReply reply) {
        int size =  32;
        // Each state carries a 4-byte header whatever its class, so even a class with no payload
        // adds 4.
        size += 4 * reply.list.length;
        // Valuator classes add 4 bytes per valuator; button and key classes add a fixed 32 bytes of
        // state. One valuator class with 2 valuators plus one key class gives 32 + 8 + 8 + 32 = 80.
        for (RawINPUTSTATE element : reply.list) {
            if (element.classId ==  DeviceClass.VALUATOR_CLASS.ordinal()) {
                size += 4 * element.valuators.length;
            }
            if (element.classId ==  DeviceClass.BUTTON_CLASS.ordinal() ||
                element.classId ==  DeviceClass.KEY_CLASS.ordinal()) {
                size += 32;
            }
        }
        return size;
    }


    public static XInputQueryDeviceStateReplyEnvelope create(int xServerId, int xClientId, long requestId, int ninputs, RawINPUTSTATE[] list_) {
        RawXInputQueryDeviceStateReply response = new RawXInputQueryDeviceStateReply(xClientId, requestId, ninputs, list_);

        return new XInputQueryDeviceStateReplyEnvelope(response, xServerId);
    }

    public static XInputQueryDeviceStateReplyEnvelope readBody(int xServerId, int xClientId, long requestId, int length, XByteBuffer buffer) {

        int i, ninputs;
        RawINPUTSTATE[] list_;

        // Read header
        /*
         * The ninputs field contains the number of input classes for the device.
         * These class descriptions, each encoded as a structure enclosed in a list,
         * follow in the reply directly after the header.
         */
        ninputs = buffer.getINT8asInt();
        buffer.skipPAD8(23);
        // ninputs is read as a signed byte, so a count byte above 127 comes back negative, and
        // creating the array then throws NegativeArraySizeException; a zero count gives an empty
        // list.
        list_ = new RawINPUTSTATE[ninputs];

        // Get each elem of the list
        for(i = 0; i < list_.length; i++) {
            int nitems;
            int classId;
            int length_;
            int mode;
            int list[];
            int button[];

            // The header is read in fixed order; classId and nitems are read unsigned, while
            // length and mode are read signed, to match the put and encode calls on the other
            // side.
            classId = buffer.getCARD8asInt();
            length_ = buffer.getINT8asInt();
            nitems  = buffer.getCARD8asInt();
            mode    = buffer.getINT8asInt();

            // nitems decides how many 32-bit valuators follow, so a wrong count shifts every later
            // state in the buffer.
            if (classId == DeviceClass.VALUATOR_CLASS.ordinal()) {
                list = new int[nitems];
                buffer.getLISTofCARD32asInt(list);
            } else {
                // Classes without valuators keep a null list, and the writers skip it because they
                // test the class id before touching it.
                list = null;
            }
            // Button and key state is always read as exactly 32 bytes, matching the fixed 32 bytes
            // in getSize.
            if (classId == DeviceClass.BUTTON_CLASS.ordinal() ||
                classId == DeviceClass.KEY_CLASS.ordinal()) {
                button = new int[32];
                buffer.getLISTofCARD8asInt(button);
            } else {
                button = null;
            }
            // The 32-entry state array is passed as the last argument; writeBody and encode read
            // it back as the items field.
            list_[i] =  new RawINPUTSTATE(classId, length_, nitems, mode, list, button);
        }

        RawXInputQueryDeviceStateReply response = new RawXInputQueryDeviceStateReply(xClientId, requestId, ninputs, list_);


        return new XInputQueryDeviceStateReplyEnvelope(response, xServerId);
    }

    public static void writeBody(RawXInputQueryDeviceStateReply response, XByteBuffer buffer) {

        // ninputs is written as the count, but the states that follow come from the list array, so
        // both must agree for readBody and decode to stay aligned.
        buffer.putINT8asInt(response.ninputs);
        buffer.putPAD8(23);

        for (int i = 0; i < response.list.length; i++) {
            buffer.putCARD8asInt(response.list[i].classId);
            buffer.putINT8asInt(response.list[i].length);
            buffer.putCARD8asInt(response.list[i].nitems);
            buffer.putINT8asInt(response.list[i].mode);
            // Payload order after the header must match readBody: valuators for valuator classes,
            // then 32 state bytes for button and key classes.
            if (response.list[i].classId == DeviceClass.VALUATOR_CLASS.ordinal()) {
                // The whole valuators array is written, while the readers size it from nitems, so
                // its length must equal nitems.
                buffer.putLISTofCARD32asInt(response.list[i].valuators);
            }
            if (response.list[i].classId == DeviceClass.BUTTON_CLASS.ordinal() ||
                response.list[i].classId == DeviceClass.KEY_CLASS.ordinal()) {
                // items must hold exactly 32 entries, since both readBody and decode read back a
                // fixed 32.
                buffer.putLISTofCARD8asInt(response.list[i].items);
            }
        }
    }

    public static XInputQueryDeviceStateReplyEnvelope decode(int xServerId, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        int ninputs;
        RawINPUTSTATE[] list;

        // The compressed form has no padding bytes; the fields follow in exactly the order that
        // encode writes them.
        ninputs = buffer.decodeINT8asInt();

        list = new RawINPUTSTATE[ninputs];
        for(int i = 0; i < list.length; i++) {
            int length;
            int nitems;
            int classId;
            int mode;
            int[] valuators;
            int[] button;

            classId = buffer.decodeCARD8asInt();
            length  = buffer.decodeINT8asInt();
            nitems  = buffer.decodeCARD8asInt();
            mode    = buffer.decodeINT8asInt();

            if (classId == DeviceClass.VALUATOR_CLASS.ordinal()) {
                // As in readBody, the valuator list is sized from nitems, which was decoded just
                // before it.
                valuators = buffer.decodeLISTofCARD32asInt(nitems);
            } else {
                valuators = null;
            }

            if (classId == DeviceClass.BUTTON_CLASS.ordinal() ||
                classId == DeviceClass.KEY_CLASS.ordinal()) {
                button = buffer.decodeLISTofCARD8asInt(32);
            } else {
                button = null;
            }
            list[i] =  new RawINPUTSTATE(classId, length, nitems, mode, valuators, button);
        }

        // The client id and sequence number are not in the compressed stream; they are restored
        // from the client state index and the queued request entry.
        RawXInputQueryDeviceStateReply response = new RawXInputQueryDeviceStateReply(clientCache.index, requestEntry.sequenceNumber, ninputs, list);

        return new XInputQueryDeviceStateReplyEnvelope(response, xServerId);
    }

    public static void encode(RawXInputQueryDeviceStateReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {

        // Mirrors decode field for field, so any field added or reordered here must change there
        // as well.
        buffer.encodeINT8asInt(response.ninputs);

        for (int i = 0; i < response.list.length; i++) {
            buffer.encodeCARD8asInt(response.list[i].classId);
            buffer.encodeINT8asInt(response.list[i].length);
            buffer.encodeCARD8asInt(response.list[i].nitems);
            buffer.encodeINT8asInt(response.list[i].mode);
            if (response.list[i].classId == DeviceClass.VALUATOR_CLASS.ordinal()) {
                buffer.encodeLISTofCARD32asInt(response.list[i].valuators);
            }
            if (response.list[i].classId == DeviceClass.BUTTON_CLASS.ordinal() ||
                response.list[i].classId == DeviceClass.KEY_CLASS.ordinal()) {
                buffer.encodeLISTofCARD8asInt(response.list[i].items);
            }
        }
    }
}
