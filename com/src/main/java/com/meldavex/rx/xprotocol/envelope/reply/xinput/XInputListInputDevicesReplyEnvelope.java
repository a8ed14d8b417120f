/*
 * Converts the X Input ListInputDevices reply between its in-memory form, the X wire bytes and a
 * compressed stream. readBody parses wire bytes that follow the first 8 bytes of the reply into a
 * RawXInputListInputDevicesReply, and writeBody emits that same layout. getSize predicts the full
 * length that writeBody's buffer is reserved from. decode and encode handle the compressed form,
 * which has no padding and sends the device type atom through a per-client response cache. Every
 * path walks the same sequence: device count, fixed-size device entries, one input-class record
 * per count from getInputInfoCount, then the device names.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawAXISINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawBUTTONINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICEINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawINPUTINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawKEYINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawVALUATORINFO;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputListInputDevicesReply;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorReportingMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.CLASSID;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceUse;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Holds one parsed reply and its server index; the instance methods only pass the stored reply to
 * the static routines, so all format rules live in those statics.
 */
public final class XInputListInputDevicesReplyEnvelope extends XReplyEnvelope<RawXInputListInputDevicesReply> {

    /**
     * Factory used to produce XInputListInputDevicesReplyEnvelope objects and
     * its RawXInputListInputDevicesReply
     */
    public static final IReplyFactory<RawXInputListInputDevicesReply> factory = new IReplyFactory<RawXInputListInputDevicesReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputListInputDevices;
        }

        @Override
        public XInputListInputDevicesReplyEnvelope create(int serverIndex, RawXInputListInputDevicesReply data) {
            return new XInputListInputDevicesReplyEnvelope(data, serverIndex);
        }

        // The serverData byte is ignored here; the device count is read from the body itself.
        @Override
        public XInputListInputDevicesReplyEnvelope readBody(int serverIndex, int clientIndex, byte serverData,
                long sequenceNumber, int length, XByteBuffer source) {
            return XInputListInputDevicesReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length,
                    source);
        }

        @Override
        public XInputListInputDevicesReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientState, XDecodeBuffer in) {
            // Unlike readBody, no client index or sequence number is passed; decode takes them
            // from the client state and the request cache.
            return XInputListInputDevicesReplyEnvelope.decode(serverIndex, requestCache, clientState, in);
        }
    };

    /**
     * Total reply length in bytes, including the 32-byte fixed header, of which writeBody writes
     * only the last 24. It adds 8 per device entry, 2 header bytes per class record plus that
     * record's payload, then the names. For example, two devices with one id-0 record and one id-2
     * record of 2 axes give 32 + 16 + (2+6) + (2+6+24) = 88, plus names.getSize(). It must track
     * writeBody exactly, because writeBody reserves its space from this value.
     */
    public static int getSize(RawXInputListInputDevicesReply data) {
        int sz = 32;
        sz += 8 * data.devices.length;
        sz += 2 * data.inputInfos.length;
        for (RawINPUTINFO info : data.inputInfos) {
            // Payload sizes match readBody: id 0 is two CARD8 keycodes, a CARD16 count and 2 pad
            // bytes; id 1 is one CARD16; id 2 is two CARD8s and a CARD32 plus 12 bytes per axis.
            // Any other id counts only its 2 header bytes, which is also all that readBody and
            // writeBody consume for it.
            if (info.id == 0) {
                sz += 6;
            }
            if (info.id == 1) {
                sz += 2;
            }
            if (info.id == 2) {
                sz += 6;
                sz += 12 * info.valuatorInfo.limits.length;
            }
        }
        sz += data.names.getSize();
        return sz;
    }

    /**
     * Wraps already built parts in a new reply and envelope without touching any wire data.
     */
    public static XInputListInputDevicesReplyEnvelope create(int serverIndex, int clientIndex, long seq, int nDevices,
            RawDEVICEINFO[] devices, RawINPUTINFO[] inputInfos, RawLISTofSTR names) {
        RawXInputListInputDevicesReply data = new RawXInputListInputDevicesReply(clientIndex, seq, nDevices, devices,
                inputInfos, names);
        return new XInputListInputDevicesReplyEnvelope(data, serverIndex);
    }

    /**
     * Parses the body starting at the device count, with source positioned after the reply's first
     * 8 bytes. The length argument is not consulted, so the layout alone decides how many bytes
     * are consumed.
     */
    public static XInputListInputDevicesReplyEnvelope readBody(int serverIndex, int clientIndex, long seq, int length,
            XByteBuffer source) {
        // nDevices sizes both the device array and the name list read at the end; the 23 pad bytes
        // complete the 32-byte fixed header.
        int nDevices = source.getCARD8asInt();
        source.skipPAD8(23);

        RawDEVICEINFO[] devices = new RawDEVICEINFO[nDevices];
        // larger arrays are read in one block and converted by hand
        if (devices.length >= 6) {
            int index = 0;
            // Each entry is 8 bytes: a CARD32 type atom, then id, class count, use and one pad
            // byte. Both branches yield identical entries; only the read strategy differs.
            byte[] buf = new byte[8 * devices.length];
            source.get(buf);
            // The buffer's byte order decides how the four atom bytes combine: bytes 01 00 00 00
            // give 1 in little-endian but 0x01000000 in big-endian.
            if (source.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < devices.length; i++) {
                    int type = (buf[index++] & 0xFF) << 0 | (buf[index++] & 0xFF) << 8 | (buf[index++] & 0xFF) << 16
                            | (buf[index++] & 0xFF) << 24;
                    RawATOM typeAtom = new RawATOM(type);
                    int id = buf[index++] & 0xFF;
                    int nClasses = buf[index++] & 0xFF;
                    int use = buf[index++] & 0xFF;
                    // Skips the pad byte so that index lands on the start of the next 8-byte
                    // entry.
                    index++;
                    devices[i] = new RawDEVICEINFO(typeAtom, id, nClasses, use);
                }
            }
            else {
                for (int i = 0; i < devices.length; i++) {
                    int type = (buf[index++] & 0xFF) << 24 | (buf[index++] & 0xFF) << 16 | (buf[index++] & 0xFF) << 8
                            | (buf[index++] & 0xFF) << 0;
                    RawATOM typeAtom = new RawATOM(type);
                    int id = buf[index++] & 0xFF;
                    int nClasses = buf[index++] & 0xFF;
                    int use = buf[index++] & 0xFF;
                    index++;
                    devices[i] = new RawDEVICEINFO(typeAtom, id, nClasses, use);
                }
            }
        }
        else {
            // Fewer than 6 entries are read field by field through the buffer's own order-aware
            // getters.
            for (int i = 0; i < devices.length; i++) {
                int type = source.getCARD32asInt();
                RawATOM typeAtom = new RawATOM(type);
                int id = source.getCARD8asInt();
                int nClasses = source.getCARD8asInt();
                int use = source.getCARD8asInt();
                source.skipPAD8(1);
                devices[i] = new RawDEVICEINFO(typeAtom, id, nClasses, use);
            }
        }

        // The record count is derived from the device entries, so every device must be read first;
        // the records follow directly with no separator.
        RawINPUTINFO[] inputInfos = new RawINPUTINFO[RawDEVICEINFO.getInputInfoCount(devices)];
        for (int i = 0; i < inputInfos.length; i++) {
            int id = source.getCARD8asInt();
            // infoLength is stored in the record but is not used to advance the buffer; only the
            // id decides how many payload bytes follow.
            int infoLength = source.getCARD8asInt();

            RawKEYINFO keyInfo = null;
            if (id == 0) {
                int minKeycode = source.getCARD8asInt();
                int maxKeycode = source.getCARD8asInt();
                int numKeys = source.getCARD16();
                // These 2 pad bytes end the 8-byte record begun by the id and length bytes.
                source.skipPAD8(2);
                keyInfo = new RawKEYINFO(minKeycode, maxKeycode, numKeys);
            }

            RawBUTTONINFO buttonInfo = null;
            if (id == 1) {
                // Two bytes, so together with id and length this record is 4 bytes long.
                short numButtons = source.getCARD16asShort();
                buttonInfo = new RawBUTTONINFO(numButtons);
            }

            RawVALUATORINFO valuatorInfo = null;
            if (id == 2) {
                int numAxes = source.getCARD8asInt();
                int mode = source.getCARD8asInt();
                // numAxes, mode and this CARD32 make an 8-byte record head; 12 bytes per axis
                // follow.
                int motionBufSize = source.getCARD32asInt();
                RawAXISINFO[] limits = new RawAXISINFO[numAxes];
                // Uses the same bulk-versus-field split as the devices, but with a threshold of 7
                // axes. Each axis is resolution, minimum and maximum as three 4-byte values.
                if (limits.length >= 7) {
                    int index = 0;
                    byte[] buf = new byte[12 * limits.length];
                    source.get(buf);
                    // Little-endian takes each value's lowest byte first, as in the device atoms;
                    // the big-endian branch below takes the highest byte first.
                    if (source.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int j = 0; j < limits.length; j++) {
                            int resolution = (buf[index++] & 0xFF) << 0 | (buf[index++] & 0xFF) << 8
                                    | (buf[index++] & 0xFF) << 16 | (buf[index++] & 0xFF) << 24;
                            int minValue = (buf[index++] & 0xFF) << 0 | (buf[index++] & 0xFF) << 8
                                    | (buf[index++] & 0xFF) << 16 | (buf[index++] & 0xFF) << 24;
                            int maxValue = (buf[index++] & 0xFF) << 0 | (buf[index++] & 0xFF) << 8
                                    | (buf[index++] & 0xFF) << 16 | (buf[index++] & 0xFF) << 24;
                            limits[j] = new RawAXISINFO(resolution, minValue, maxValue);
                        }
                    }
                    else {
                        for (int j = 0; j < limits.length; j++) {
                            int resolution = (buf[index++] & 0xFF) << 24 | (buf[index++] & 0xFF) << 16
                                    | (buf[index++] & 0xFF) << 8 | (buf[index++] & 0xFF);
                            int minValue = (buf[index++] & 0xFF) << 24 | (buf[index++] & 0xFF) << 16
                                    | (buf[index++] & 0xFF) << 8 | (buf[index++] & 0xFF);
                            int maxValue = (buf[index++] & 0xFF) << 24 | (buf[index++] & 0xFF) << 16
                                    | (buf[index++] & 0xFF) << 8 | (buf[index++] & 0xFF);
                            limits[j] = new RawAXISINFO(resolution, minValue, maxValue);
                        }
                    }
                }
                else {
                    for (int j = 0; j < limits.length; j++) {
                        int resolution = source.getCARD32asInt();
                        int minValue = source.getCARD32asInt();
                        int maxValue = source.getCARD32asInt();
                        limits[j] = new RawAXISINFO(resolution, minValue, maxValue);
                    }
                }

                // numAxes is stored as read and is also the length of limits, so the two agree for
                // parsed data.
                valuatorInfo = new RawVALUATORINFO(numAxes, mode, motionBufSize, limits);
            }

            // For ids 0 to 2 exactly one of the three class objects is set; for any other id all
            // three stay null.
            inputInfos[i] = new RawINPUTINFO(id, infoLength, keyInfo, buttonInfo, valuatorInfo);
        }

        // One string per device, read only after every class record.
        RawLISTofSTR names = source.getLISTofSTR(nDevices);

        RawXInputListInputDevicesReply data = new RawXInputListInputDevicesReply(clientIndex, seq, nDevices, devices,
                inputInfos, names);
        return new XInputListInputDevicesReplyEnvelope(data, serverIndex);
    }

    /**
     * Writes readBody's layout starting at the device count; the first 8 bytes come from
     * elsewhere. For ids 0, 1 and 2 it reads keyInfo, buttonInfo or valuatorInfo respectively, so
     * the object matching each record's id must be set.
     */
    public static void writeBody(RawXInputListInputDevicesReply data, XByteBuffer dest) {
        dest.putCARD8asInt(data.nDevices);
        // The count is written from data.nDevices, while the loops below use the array lengths.
        dest.putPAD8(23);

        // larger arrays are converted by hand and written in one block
        if (data.devices.length >= 6) {
            int index = 0;
            byte[] buf = new byte[8 * data.devices.length];
            // Least significant byte first; each byte cast keeps the low 8 bits, so type
            // 0x12345678 becomes 78 56 34 12.
            if (dest.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < data.devices.length; i++) {
                    buf[index++] = (byte) (data.devices[i].type.value);
                    buf[index++] = (byte) (data.devices[i].type.value >> 8);
                    buf[index++] = (byte) (data.devices[i].type.value >> 16);
                    buf[index++] = (byte) (data.devices[i].type.value >> 24);
                    buf[index++] = (byte) (data.devices[i].id);
                    buf[index++] = (byte) (data.devices[i].nClasses);
                    buf[index++] = (byte) (data.devices[i].use);
                    // New arrays start zeroed, so skipping this byte leaves each pad byte as 0.
                    index++;
                }
            }
            else {
                // Most significant byte first, so type 0x12345678 becomes 12 34 56 78.
                for (int i = 0; i < data.devices.length; i++) {
                    buf[index++] = (byte) (data.devices[i].type.value >> 24);
                    buf[index++] = (byte) (data.devices[i].type.value >> 16);
                    buf[index++] = (byte) (data.devices[i].type.value >> 8);
                    buf[index++] = (byte) (data.devices[i].type.value);
                    buf[index++] = (byte) (data.devices[i].id);
                    buf[index++] = (byte) (data.devices[i].nClasses);
                    buf[index++] = (byte) (data.devices[i].use);
                    index++;
                }
            }
            // One bulk put of 8 bytes per device, the same bytes the field-wise branch would emit.
            dest.put(buf);
        }
        else {
            for (int i = 0; i < data.devices.length; i++) {
                dest.putCARD32asInt(data.devices[i].type.value);
                dest.putCARD8asInt(data.devices[i].id);
                dest.putCARD8asInt(data.devices[i].nClasses);
                dest.putCARD8asInt(data.devices[i].use);
                dest.putPAD8(1);
            }
        }

        // Records are written in array order with no count field. The reader recovers the count
        // from getInputInfoCount over the devices, so inputInfos must agree with the device
        // entries.
        for (int i = 0; i < data.inputInfos.length; i++) {
            dest.putCARD8asInt(data.inputInfos[i].id);
            // length is copied through unchanged, not recomputed from the payload.
            dest.putCARD8asInt(data.inputInfos[i].length);

            if (data.inputInfos[i].id == 0) {
                dest.putCARD8asInt(data.inputInfos[i].keyInfo.minKeycode);
                dest.putCARD8asInt(data.inputInfos[i].keyInfo.maxKeycode);
                dest.putCARD16(data.inputInfos[i].keyInfo.numKeys);
                // Pads the key record to the 8 bytes getSize counts for it.
                dest.putPAD8(2);
            }

            if (data.inputInfos[i].id == 1) {
                dest.putCARD16asShort(data.inputInfos[i].buttonInfo.numButtons);
            }

            if (data.inputInfos[i].id == 2) {
                dest.putCARD8asInt(data.inputInfos[i].valuatorInfo.numAxes);
                dest.putCARD8asInt(data.inputInfos[i].valuatorInfo.mode);
                dest.putCARD32asInt(data.inputInfos[i].valuatorInfo.motionBufSize);
                // Same 7-axis threshold as readBody; both branches produce identical bytes.
                if (data.inputInfos[i].valuatorInfo.limits.length >= 7) {
                    int index = 0;
                    byte[] buf = new byte[12 * data.inputInfos[i].valuatorInfo.limits.length];
                    if (dest.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int j = 0; j < data.inputInfos[i].valuatorInfo.limits.length; j++) {
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].resolution);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].resolution >> 8);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].resolution >> 16);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].resolution >> 24);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].minValue);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].minValue >> 8);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].minValue >> 16);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].minValue >> 24);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].maxValue);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].maxValue >> 8);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].maxValue >> 16);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].maxValue >> 24);
                        }
                    }
                    else {
                        for (int j = 0; j < data.inputInfos[i].valuatorInfo.limits.length; j++) {
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].resolution >> 24);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].resolution >> 16);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].resolution >> 8);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].resolution);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].minValue >> 24);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].minValue >> 16);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].minValue >> 8);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].minValue);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].maxValue >> 24);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].maxValue >> 16);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].maxValue >> 8);
                            buf[index++] = (byte) (data.inputInfos[i].valuatorInfo.limits[j].maxValue);
                        }
                    }
                    // Writes 12 bytes per axis in one put, after the 8-byte record head already
                    // written.
                    dest.put(buf);
                }
                else {
                    for (int j = 0; j < data.inputInfos[i].valuatorInfo.limits.length; j++) {
                        dest.putCARD32asInt(data.inputInfos[i].valuatorInfo.limits[j].resolution);
                        dest.putCARD32asInt(data.inputInfos[i].valuatorInfo.limits[j].minValue);
                        dest.putCARD32asInt(data.inputInfos[i].valuatorInfo.limits[j].maxValue);
                    }
                }
            }
        }

        // Names come last, matching getLISTofSTR(nDevices) in readBody.
        dest.putLISTofSTR(data.names);
    }

    /**
     * Reads the compressed form in exactly the order encode writes it, with no pad bytes. Enum
     * fields go through decodeENUMasInt with the same enum class that encode used. Any change to
     * field order or to an encoding call must be made in both methods, or the stream goes out of
     * step.
     */
    public static XInputListInputDevicesReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientState, XDecodeBuffer in) {
        int nDevices = in.decodeCARD8asInt();

        RawDEVICEINFO[] devices = new RawDEVICEINFO[nDevices];
        for (int i = 0; i < devices.length; i++) {
            // Type atoms pass through the int cache under this key in the client's responseCache.
            // encode uses the same key and arguments, so both sides update matching caches for
            // each device in the same order.
            int type = in.decodeCARD32asInt(clientState.responseCache.getIntCache(
                    "RawXInputListInputDevicesReply.devices.type.value", 0, 7), 32, 7);
            RawATOM typeAtom = new RawATOM(type);
            int id = in.decodeCARD8asInt();
            int nClasses = in.decodeCARD8asInt();
            int use = in.decodeENUMasInt(DeviceUse.class);
            devices[i] = new RawDEVICEINFO(typeAtom, id, nClasses, use);
        }

        RawINPUTINFO[] inputInfos = new RawINPUTINFO[RawDEVICEINFO.getInputInfoCount(devices)];
        for (int i = 0; i < inputInfos.length; i++) {
            // The class id selects which payload fields follow, mirroring the id tests in encode.
            int id = in.decodeENUMasInt(CLASSID.class);
            int length = in.decodeCARD8asInt();

            RawKEYINFO keyInfo = null;
            if (id == 0) {
                int minKeycode = in.decodeCARD8asInt();
                int maxKeycode = in.decodeCARD8asInt();
                int numKeys = in.decodeCARD16();
                keyInfo = new RawKEYINFO(minKeycode, maxKeycode, numKeys);
            }

            RawBUTTONINFO buttonInfo = null;
            if (id == 1) {
                short numButtons = in.decodeCARD16asShort();
                buttonInfo = new RawBUTTONINFO(numButtons);
            }

            RawVALUATORINFO valuatorInfo = null;
            if (id == 2) {
                int numAxes = in.decodeCARD8asInt();
                // The mode is read as a ValuatorReportingMode value, matching encode.
                int mode = in.decodeENUMasInt(ValuatorReportingMode.class);
                int motionBufSize = in.decodeCARD32asInt();
                RawAXISINFO[] limits = new RawAXISINFO[numAxes];
                // Axis values are plain CARD32 decodes with no cache, one triple per axis.
                for (int j = 0; j < limits.length; j++) {
                    int resolution = in.decodeCARD32asInt();
                    int minValue = in.decodeCARD32asInt();
                    int maxValue = in.decodeCARD32asInt();
                    limits[j] = new RawAXISINFO(resolution, minValue, maxValue);
                }
                valuatorInfo = new RawVALUATORINFO(numAxes, mode, motionBufSize, limits);
            }

            inputInfos[i] = new RawINPUTINFO(id, length, keyInfo, buttonInfo, valuatorInfo);
        }

        // Device names are read after all class records, one per device.
        RawLISTofSTR names = in.decodeLISTofSTR(nDevices);

        // Client index and sequence number come from the forwarder state and the queued request,
        // because decode reads neither from the stream.
        RawXInputListInputDevicesReply data = new RawXInputListInputDevicesReply(clientState.index,
                requestCache.sequenceNumber, nDevices, devices, inputInfos, names);
        return new XInputListInputDevicesReplyEnvelope(data, serverIndex);
    }

    /**
     * Mirror of decode; the device count is sent first because decode sizes both the device array
     * and the name list from it.
     */
    public static void encode(RawXInputListInputDevicesReply data, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientState, XEncodeBuffer out) {
        out.encodeCARD8asInt(data.nDevices);

        for (int i = 0; i < data.devices.length; i++) {
            // Must use the same cache key and arguments as decode for the atom cache to stay in
            // step.
            out.encodeCARD32asInt(data.devices[i].type.value, clientState.responseCache.getIntCache(
                    "RawXInputListInputDevicesReply.devices.type.value", 0, 7), 32, 7);
            out.encodeCARD8asInt(data.devices[i].id);
            out.encodeCARD8asInt(data.devices[i].nClasses);
            out.encodeENUMasInt(data.devices[i].use, DeviceUse.class);
        }

        for (int i = 0; i < data.inputInfos.length; i++) {
            // decode picks the payload fields from this id, so the payload writes below must
            // follow the same id tests.
            out.encodeENUMasInt(data.inputInfos[i].id, CLASSID.class);
            out.encodeCARD8asInt(data.inputInfos[i].length);

            if (data.inputInfos[i].id == 0) {
                out.encodeCARD8asInt(data.inputInfos[i].keyInfo.minKeycode);
                out.encodeCARD8asInt(data.inputInfos[i].keyInfo.maxKeycode);
                out.encodeCARD16(data.inputInfos[i].keyInfo.numKeys);
            }

            if (data.inputInfos[i].id == 1) {
                out.encodeCARD16asShort(data.inputInfos[i].buttonInfo.numButtons);
            }

            if (data.inputInfos[i].id == 2) {
                out.encodeCARD8asInt(data.inputInfos[i].valuatorInfo.numAxes);
                out.encodeENUMasInt(data.inputInfos[i].valuatorInfo.mode, ValuatorReportingMode.class);
                out.encodeCARD32asInt(data.inputInfos[i].valuatorInfo.motionBufSize);
                // Axis values bypass the caches; each one is a plain CARD32.
                for (int j = 0; j < data.inputInfos[i].valuatorInfo.limits.length; j++) {
                    out.encodeCARD32asInt(data.inputInfos[i].valuatorInfo.limits[j].resolution);
                    out.encodeCARD32asInt(data.inputInfos[i].valuatorInfo.limits[j].minValue);
                    out.encodeCARD32asInt(data.inputInfos[i].valuatorInfo.limits[j].maxValue);
                }
            }
        }

        // Names are sent last, matching decodeLISTofSTR(nDevices).
        out.encodeLISTofSTR(data.names);
    }

    /**
     * Stores the reply and its server index in the base envelope, where the instance methods read
     * it back as response.
     */
    public XInputListInputDevicesReplyEnvelope(RawXInputListInputDevicesReply data, int serverIndex) {
        super(data, serverIndex);
    }

    @Override
    public int getSize() {
        // Reports the full reply length, fixed header included.
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> dest) {
        // Reserves the full size minus the 8 bytes that writeBody does not write, then fills
        // exactly that space.
        XByteBuffer outputBuffer = dest.need(getSize() - 8);
        writeBody(response, outputBuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientState, XEncodeBuffer buffer) {
        // Delegates to the static encode with the stored reply.
        encode(response, requestCache, clientState, buffer);
    }
}
