/*
 * Converts the XInput2 QueryDevice reply between its raw byte layout and a compressed stream form.
 * readBody and writeBody read and write the byte layout through XByteBuffer, pad bytes included,
 * and getSize computes that layout's total length. decode and encode carry the same fields in the
 * same order through XDecodeBuffer and XEncodeBuffer with no padding, passing atom label values
 * through int caches that clientCache.responseCache holds, so both sides must use matching keys,
 * constants and call order. The static factory routes the XINPUT and XInput2QueryDevice opcode
 * pair to these methods, and the instance methods delegate to the static ones for the wrapped
 * response. Each device carries a list of classes whose body layout is chosen by classId: 0 key, 1
 * button, 2 valuator, 3 scroll and 8 touch.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawBUTTONCLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawKEYCLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSCROLL_CLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawTOUCH_CLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawVALUATORCLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_DEVICE_CLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_DEVICE_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.ScrollFlags;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.ScrollType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.TouchMode;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2QueryDeviceReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xinput.protocol.CLASSID;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XI2DeviceUse;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * A reply envelope of type XInput2QueryDeviceReply.
 *
 */
public final class XInput2QueryDeviceReplyEnvelope
            extends XReplyEnvelope<RawXInput2QueryDeviceReply> {

    /**
     * The reply factory for this class
     */
    public static final IReplyFactory<RawXInput2QueryDeviceReply> factory
            = new IReplyFactory<RawXInput2QueryDeviceReply>() {
        // Together with getMinorOpCode, this ties the factory to the XINPUT major opcode and the
        // XInput2QueryDevice minor opcode.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2QueryDevice;
        }

        @Override
        public XInput2QueryDeviceReplyEnvelope
                create(int serverIndex, RawXInput2QueryDeviceReply value) {
            return new XInput2QueryDeviceReplyEnvelope(value, serverIndex);
        }

        // The requestData byte is not passed on, because the static readBody takes the device
        // count from the body itself.
        @Override
        public XInput2QueryDeviceReplyEnvelope readBody(int serverIndex,
                int clientIndex, byte requestData, long sequenceNumber,
                int length, XByteBuffer buffer) {
            return XInput2QueryDeviceReplyEnvelope.readBody(serverIndex,
                    clientIndex, sequenceNumber, length, buffer);
        }

        // Delegates unchanged, and the static decode takes the reply's client index and sequence
        // number from clientCache and requestCache rather than from the stream.
        @Override
        public XInput2QueryDeviceReplyEnvelope decode(int serverIndex,
                SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInput2QueryDeviceReplyEnvelope.decode(serverIndex,
                    requestCache, clientCache, buffer);
        }
    };

    /**
     * Get the size of the reply.
     *
     * @param response
     *            The response value
     *
     * @return The size
     */
    public static int getSize(RawXInput2QueryDeviceReply response) {
        // Starts from the 32-byte fixed part of the reply: 8 leading bytes that the static
        // writeBody does not emit, then nDevices, 2 pad bytes and 20 pad bytes.
        int size = 32;
        // Each device has a 12-byte fixed part: five CARD16 fields (id, use, attachmentId,
        // nClasses, nameLength), the enabled byte and one pad byte.
        size += 12 * response.devices.length;
        for (RawXI_DEVICE_INFO element : response.devices) {
            // The name bytes are counted from the string itself, not from the nameLength field,
            // and are followed by the padding XByteBuffer.pad gives for that length.
            size += element.name.length();
            size += XByteBuffer.pad(element.name.length());
            // Every class starts with a 6-byte header of classId, length and sourceId, all CARD16.
            // The branches below add the body for the class type, and a classId outside 0, 1, 2, 3
            // and 8 adds nothing more.
            size += 6 * element.deviceClasses.length;
            for (RawXI_DEVICE_CLASS deviceClass : element.deviceClasses) {
                if (deviceClass.classId == 0) {
                    // Key class: a CARD16 key count, then 4 bytes per key, so 3 keys give 2 + 12 =
                    // 14 bytes after the header.
                    size += 2;
                    size += 4 * deviceClass.keyClass.keys.length;
                }
                if (deviceClass.classId == 1) {
                    // Button class: a CARD16 buttonsLen, the mask bytes plus their pad, then 4
                    // bytes for each label atom.
                    size += 2;
                    size += deviceClass.buttonClass.buttonMask.length;
                    size += XByteBuffer
                            .pad(deviceClass.buttonClass.buttonMask.length);
                    size += 4 * deviceClass.buttonClass.labels.length;
                }
                if (deviceClass.classId == 2) {
                    // Valuator body: axisNumber 2, label 4, three FP32.32 values of 8 bytes each
                    // (24), resolution 4, mode 1 and 3 pad bytes, totalling 38.
                    size += 38;
                }
                if (deviceClass.classId == 3) {
                    // Scroll body: number 2, scrollType 2, 2 pad bytes, flags 4 and an 8-byte
                    // increment, totalling 18.
                    size += 18;
                }
                if (deviceClass.classId == 8) {
                    // Touch body: the mode and numTouches bytes, with no padding added.
                    size += 2;
                }
            }
        }

        // Example: one device with a 5-character name and a single touch class gives 32 + 12 + 5 +
        // pad(5) + 6 + 2, which is 57 plus the name padding.
        return size;
    }

    /**
     * Create method along with all possible parameters.
     *
     * @param serverIndex
     *            The index of the server
     * @param clientIndex
     *            The index of the client
     * @param sequenceNumber
     *            The sequence number
     * @param nDevices
     *            The number of devices
     * @param devices
     *            The list of devices
     *
     * @return Returns a XInput2QueryDeviceReply
     */
    public static XInput2QueryDeviceReplyEnvelope create(int serverIndex,
            int clientIndex, long sequenceNumber, int nDevices,
            RawXI_DEVICE_INFO[] devices) {
        // nDevices is stored as given and not checked against devices.length. writeBody writes
        // nDevices but loops over the devices array, while readBody sizes its array from the count
        // it reads, so the two must agree for the written bytes to read back as the same list.
        RawXInput2QueryDeviceReply response = new RawXInput2QueryDeviceReply(
                clientIndex, sequenceNumber, nDevices, devices);
        return new XInput2QueryDeviceReplyEnvelope(response, serverIndex);
    }

    /**
     * Reads the body of a reply from a byte buffer.
     *
     * @param serverIndex
     *            The index of the server
     * @param clientIndex
     *            The index of the client
     * @param sequenceNumber
     *            The sequence number
     * @param length
     *            The length
     * @param buffer
     *            The buffer to read from
     *
     * @return Returns a XInput2QueryDeviceReply
     */
    public static XInput2QueryDeviceReplyEnvelope readBody(int serverIndex,
            int clientIndex, long sequenceNumber, int length,
            XByteBuffer buffer) {
        // The first body field is the device count. Skipping 2 and then 20 pad bytes brings the
        // read to the end of the 32-byte fixed part that getSize counts.
        int nDevices = buffer.getCARD16();
        buffer.skipPAD8(2);
        buffer.skipPAD8(20);
        // A count of 0 gives an empty array, and the device loop does not run.
        RawXI_DEVICE_INFO[] devices = new RawXI_DEVICE_INFO[nDevices];
        for (int i = 0; i < devices.length; i++) {
            // Device fields are read in their fixed order, ending with the enabled byte and one
            // pad byte, for 12 bytes in total.
            int id = buffer.getCARD16();
            int use = buffer.getCARD16();
            int attachmentId = buffer.getCARD16();
            int nClasses = buffer.getCARD16();
            int nameLength = buffer.getCARD16();
            int enabled = buffer.getCARD8asInt();
            buffer.skipPAD8(1);
            // The name must be read after the fixed part, because its byte count is the nameLength
            // value read just above.
            String name = buffer.getSTRING8(nameLength, true);
            // Each class is a 6-byte header followed by a body chosen by classId. Exactly one of
            // the five class references is non-null for ids 0, 1, 2, 3 and 8. For any other id all
            // five stay null, and nothing past the header is consumed.
            RawXI_DEVICE_CLASS[] deviceClasses = new RawXI_DEVICE_CLASS[nClasses];
            for (int i2 = 0; i2 < deviceClasses.length; i2++) {
                int classId = buffer.getCARD16();
                int length2 = buffer.getCARD16();
                int sourceId = buffer.getCARD16();
                RawKEYCLASS keyClass;
                if (classId == 0) {
                    int nKeys = buffer.getCARD16();
                    int[] keys = new int[nKeys];
                    // Reads exactly nKeys CARD32 values into the freshly sized array.
                    buffer.getLISTofCARD32asInt(keys);
                    keyClass = new RawKEYCLASS(nKeys, keys);
                } else {
                    keyClass = null;
                }
                RawBUTTONCLASS buttonClass;
                if (classId == 1) {
                    // Common.BUTTONCLASS
                    int size = length2;
                    // The mask size is derived from the header rather than sent: length2 minus 2
                    // minus buttonsLen. For example, length2 = 7 and buttonsLen = 3 give a 2-byte
                    // mask. If length2 is smaller than 2 + buttonsLen, the array size is negative
                    // and the allocation throws.
                    int buttonsLen = buffer.getCARD16();
                    byte[] buttonMask = new byte[size - 2
                                      - buttonsLen];
                    buffer.getLISTofINT8(buttonMask, true);

                    // Common.BUTTONCLASS
                    RawATOM[] labels = new RawATOM[buttonsLen];
                    // A list of 21 or more labels is fetched in one bulk get of 4 bytes per label
                    // and assembled here in the buffer's byte order. Shorter lists read each
                    // CARD32 separately, and both paths yield the same values.
                    if (labels.length >= 21) {// (use byte array for long lists)
                        int index = 0;
                        byte[] workingArray = new byte[labels.length*4];
                        buffer.get(workingArray);
                        if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                            for (int i3 = 0; i3 < labels.length; i3++) {
                            // Little-endian: the first byte is least significant, so the bytes 01
                            // 02 00 00 assemble to 0x0201, which is 513.
                            int value = (workingArray[index++] & 0xff) 
                                     | ((workingArray[index++] & 0xff) << 8) 
                                     | ((workingArray[index++] & 0xff) << 16) 
                                     | ((workingArray[index++] & 0xff) << 24);
                            labels[i3] = new RawATOM(value);
                            }
                        } else {
                            for (int i3 = 0; i3 < labels.length; i3++) {
                            // Big-endian: the first byte is most significant, so the bytes 00 00
                            // 02 01 assemble to the same 513.
                            int value = ((workingArray[index++] & 0xff) << 24) 
                                     | ((workingArray[index++] & 0xff) << 16)
                                     | ((workingArray[index++] & 0xff) << 8)
                                     | (workingArray[index++] & 0xff);
                            labels[i3] = new RawATOM(value);
                            }                           
                        }
                    } else {
                        for (int i3 = 0; i3 < labels.length; i3++) {
                            int value = buffer.getCARD32asInt();
                    labels[i3] = new RawATOM(value);
                        }
                    }
                    // size is the class's own length field, kept so that writeBody can write it
                    // back unchanged.
                    buttonClass = new RawBUTTONCLASS(size, buttonsLen,
                            buttonMask, labels);
                } else {
                    buttonClass = null;
                }
                RawVALUATORCLASS valuatorClass;
                if (classId == 2) {
                    // Fields are read in byte order: axisNumber, the label atom, then min, max and
                    // current value, each as a signed integral and an unsigned fraction.
                    // Resolution, mode and 3 pad bytes follow.
                    int axisNumber = buffer.getCARD16();
                    {
                        int value = buffer.getCARD32asInt();
                        RawATOM label = new RawATOM(value);
                        int integral;
                        {
                            integral = buffer.getINT32();
                        }
                        int decimal;
                        {
                            decimal = buffer.getCARD32asInt();
                        }
                        RawFP3232 minVal = new RawFP3232(integral, decimal);
                        int integral1;
                        {
                            integral1 = buffer.getINT32();
                        }
                        int decimal1;
                        {
                            decimal1 = buffer.getCARD32asInt();
                        }
                        RawFP3232 maxVal = new RawFP3232(integral1, decimal1);
                        int integral2;
                        {
                            integral2 = buffer.getINT32();
                        }
                        int decimal2;
                        {
                            decimal2 = buffer.getCARD32asInt();
                        }
                        RawFP3232 value1 = new RawFP3232(integral2, decimal2);
                        int resolution = buffer.getCARD32asInt();
                        byte mode;
                        {
                            byte rawMode =buffer.getCARD8asByte();
                            mode = rawMode;
                        }
                        // Skipping these 3 pad bytes completes the 38-byte body that getSize
                        // counts.
                        buffer.skipPAD8(3);
                        valuatorClass = new RawVALUATORCLASS(axisNumber, label,
                                minVal, maxVal, value1, resolution, mode);
                    }
                } else {
                    valuatorClass = null;
                }
                RawSCROLL_CLASS scrollClass;
                if (classId == 3) {
                    int number = buffer.getCARD16();
                    // scrollType and flags are read here as raw integers; only decode and encode
                    // map them through the ScrollType and ScrollFlags enums.
                    int scrollType = buffer.getCARD16();
                    // The 2 pad bytes sit between scrollType and flags, so flags starts 6 bytes
                    // into the scroll body.
                    buffer.skipPAD8(2);
                    int flags = buffer.getCARD32asInt();
                    {
                        int integral = buffer.getINT32();
                        int decimal = buffer.getCARD32asInt();
                        RawFP3232 increment = new RawFP3232(integral, decimal);
                        {
                            scrollClass = new RawSCROLL_CLASS(number,
                                    scrollType, flags, increment);
                        }
                    }
                } else {
                    scrollClass = null;
                }
                RawTOUCH_CLASS touchClass;
                if (classId == 8) {
                    // The touch body is just two bytes with no trailing pad, matching the 2 that
                    // getSize adds.
                    int mode = buffer.getCARD8asInt();
                    int numTouches = buffer.getCARD8asInt();
                    touchClass = new RawTOUCH_CLASS(mode, numTouches);
                } else {
                    touchClass = null;
                }
                // length2 is stored as read even for classes whose body is not parsed here.
                deviceClasses[i2] = new RawXI_DEVICE_CLASS(classId, length2,
                        sourceId, keyClass, buttonClass, valuatorClass,
                        scrollClass, touchClass);
            }
            // nClasses and nameLength are kept alongside the arrays they describe, so that
            // writeBody can write them back verbatim.
            devices[i] = new RawXI_DEVICE_INFO(id, use, attachmentId, nClasses,
                    nameLength, enabled, name, deviceClasses);
        }
        // The reply carries the clientIndex and sequenceNumber supplied by the caller, not values
        // from this buffer.
        RawXInput2QueryDeviceReply response = new RawXInput2QueryDeviceReply(
                clientIndex, sequenceNumber, nDevices, devices);
        return new XInput2QueryDeviceReplyEnvelope(response, serverIndex);
    }

    /**
     * Write the body of a given reply to a buffer in a structured manner.
     *
     * @param response
     *            The response
     * @param buffer
     *            The buffer to write into
     */
    public static void writeBody(RawXInput2QueryDeviceReply response,
            XByteBuffer buffer) {
        // Writes the same layout readBody reads: the count, 2 + 20 pad bytes, then for each device
        // its 12-byte fixed part, the name and its classes. Stored counts (nDevices, nClasses,
        // nameLength, length) are written verbatim, while the loops follow the actual array
        // lengths.
        buffer.putCARD16(response.nDevices);
        buffer.putPAD8(2);
        buffer.putPAD8(20);
        for (int i = 0; i < response.devices.length; i++) {
            buffer.putCARD16(response.devices[i].id);
            buffer.putCARD16(response.devices[i].use);
            buffer.putCARD16(response.devices[i].attachmentId);
            buffer.putCARD16(response.devices[i].nClasses);
            buffer.putCARD16(response.devices[i].nameLength);
            buffer.putCARD8asInt(response.devices[i].enabled);
            buffer.putPAD8(1);
            // The classes follow the name directly. Each class writes its stored 6-byte header,
            // then only the body that matches its classId.
            buffer.putSTRING8(response.devices[i].name, true);
            for (int i2 = 0; i2 < response.devices[i].deviceClasses.length; i2++) {
                buffer.putCARD16(response.devices[i].deviceClasses[i2].classId);
                buffer.putCARD16(response.devices[i].deviceClasses[i2].length);
                buffer.putCARD16(response.devices[i].deviceClasses[i2].sourceId);
                if (response.devices[i].deviceClasses[i2].classId == 0) {
                    buffer.putCARD16(response.devices[i].deviceClasses[i2].keyClass.nKeys);
                    buffer.putLISTofCARD32asInt(response.devices[i].deviceClasses[i2].keyClass.keys);
                }
                if (response.devices[i].deviceClasses[i2].classId == 1) {
                    buffer.putCARD16(response.devices[i].deviceClasses[i2].buttonClass.buttonsLen);
                    // The stored buttonsLen is written, but the mask is written at its own array
                    // length and the label loop below uses labels.length.
                    buffer.putLISTofINT8(response.devices[i].deviceClasses[i2].buttonClass.buttonMask, true);
                    // As in readBody, 21 or more labels are packed into one byte array in the
                    // buffer's byte order and written with a single put. The two branches below
                    // mirror the two assembly loops in readBody.
                    if (response.devices[i].deviceClasses[i2].buttonClass.labels.length >= 21) {// (use byte array for long lists)
                        int index = 0;
                        byte[] workingArray = new byte[response.devices[i].deviceClasses[i2].buttonClass.labels.length*4];
                        if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                            for (int i3 = 0; i3 < response.devices[i].deviceClasses[i2].buttonClass.labels.length; i3++) {
                                // Least significant byte first: a value of 513 becomes 01 02 00
                                // 00.
                                workingArray[index++] = (byte) response.devices[i].deviceClasses[i2].buttonClass.labels[i3].value;
                                workingArray[index++] = (byte) (response.devices[i].deviceClasses[i2].buttonClass.labels[i3].value >> 8);
                                workingArray[index++] = (byte) (response.devices[i].deviceClasses[i2].buttonClass.labels[i3].value >> 16);
                                workingArray[index++] = (byte) (response.devices[i].deviceClasses[i2].buttonClass.labels[i3].value >> 24);
                            }
                        } else {
                            for (int i3 = 0; i3 < response.devices[i].deviceClasses[i2].buttonClass.labels.length; i3++) {
                                // Most significant byte first: a value of 513 becomes 00 00 02 01.
                                workingArray[index++] = (byte) (response.devices[i].deviceClasses[i2].buttonClass.labels[i3].value >> 24);
                                workingArray[index++] = (byte) (response.devices[i].deviceClasses[i2].buttonClass.labels[i3].value >> 16);
                                workingArray[index++] = (byte) (response.devices[i].deviceClasses[i2].buttonClass.labels[i3].value >> 8);
                                workingArray[index++] = (byte) response.devices[i].deviceClasses[i2].buttonClass.labels[i3].value;
                            }
                        }
                        buffer.put(workingArray);
                    } else {
                        for (int i3 = 0; i3 < response.devices[i].deviceClasses[i2].buttonClass.labels.length; i3++) {
                            buffer.putCARD32asInt(response.devices[i].deviceClasses[i2].buttonClass.labels[i3].value);
                        }
                    }
                }
                if (response.devices[i].deviceClasses[i2].classId == 2) {
                    // Valuator fields go out in the order readBody expects, ending with mode and 3
                    // pad bytes to fill the 38-byte body.
                    buffer.putCARD16(response.devices[i].deviceClasses[i2].valuatorClass.axisNumber);
                    buffer.putCARD32asInt(response.devices[i].deviceClasses[i2].valuatorClass.label.value);
                    buffer.putINT32(response.devices[i].deviceClasses[i2].valuatorClass.minVal.integral);
                    buffer.putCARD32asInt(response.devices[i].deviceClasses[i2].valuatorClass.minVal.decimal);
                    buffer.putINT32(response.devices[i].deviceClasses[i2].valuatorClass.maxVal.integral);
                    buffer.putCARD32asInt(response.devices[i].deviceClasses[i2].valuatorClass.maxVal.decimal);
                    buffer.putINT32(response.devices[i].deviceClasses[i2].valuatorClass.value.integral);
                    buffer.putCARD32asInt(response.devices[i].deviceClasses[i2].valuatorClass.value.decimal);
                    buffer.putCARD32asInt(response.devices[i].deviceClasses[i2].valuatorClass.resolution);
                    buffer.putCARD8asByte(response.devices[i].deviceClasses[i2].valuatorClass.mode);
                    buffer.putPAD8(3);
                }
                if (response.devices[i].deviceClasses[i2].classId == 3) {
                    // Scroll fields go out with 2 pad bytes after scrollType, mirroring readBody
                    // and the 18 bytes getSize counts.
                    buffer.putCARD16(response.devices[i].deviceClasses[i2].scrollClass.number);
                    buffer.putCARD16(response.devices[i].deviceClasses[i2].scrollClass.scrollType);
                    buffer.putPAD8(2);
                    buffer.putCARD32asInt(response.devices[i].deviceClasses[i2].scrollClass.flags);
                    buffer.putINT32(response.devices[i].deviceClasses[i2].scrollClass.increment.integral);
                    buffer.putCARD32asInt(response.devices[i].deviceClasses[i2].scrollClass.increment.decimal);
                }
                if (response.devices[i].deviceClasses[i2].classId == 8) {
                    // Touch body: two bytes, no padding.
                    buffer.putCARD8asInt(response.devices[i].deviceClasses[i2].touchClass.mode);
                    buffer.putCARD8asInt(response.devices[i].deviceClasses[i2].touchClass.numTouches);
                }
            }
        }
    }

    /**
     * Decode the parameters of a given reply from a byte buffer.
     *
     * @param serverIndex
     *            The index of the server
     * @param requestCache
     *            The cache of the request
     * @param clientCache
     *            The cache of the client
     * @param buffer
     *            The buffer to read from
     *
     * @return Returns a XInput2QueryDeviceReply
     */
    public static XInput2QueryDeviceReplyEnvelope decode(int serverIndex,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Mirrors encode field for field. Unlike readBody there are no pad bytes to skip, because
        // the compressed form carries only values. Reordering or adding a field here without the
        // same change in encode shifts every field that follows.
        int nDevices = buffer.decodeCARD16();
        RawXI_DEVICE_INFO[] devices = new RawXI_DEVICE_INFO[nDevices];
        for (int i = 0; i < devices.length; i++) {
            int id = buffer.decodeCARD16();
            // use, enabled, classId, scrollType, flags and the touch mode are decoded through
            // their enum classes, so encode must pass the same enum class for each.
            int use = buffer.decodeENUMasInt(
                    XI2DeviceUse.class);
            int attachmentId = buffer.decodeCARD16();
            int nClasses = buffer.decodeCARD16();
            int nameLength = buffer.decodeCARD16();
            int enabled = buffer.decodeENUMasInt(XBoolean.class);
            // The name is decoded using the nameLength decoded just before it.
            String name = buffer.decodeString(nameLength);
            RawXI_DEVICE_CLASS[] deviceClasses = new RawXI_DEVICE_CLASS[nClasses];
            for (int i2 = 0; i2 < deviceClasses.length; i2++) {
                int classId = buffer.decodeENUMasInt(
                        CLASSID.class);
                int length = buffer.decodeCARD16();
                int sourceId = buffer.decodeCARD16();
                RawKEYCLASS keyClass;
                if (classId == 0) {
                    int nKeys = buffer.decodeCARD16();
                    int[] keys = buffer.decodeLISTofCARD32asInt(nKeys);
                    keyClass = new RawKEYCLASS(nKeys, keys);
                } else {
                    keyClass = null;
                }
                RawBUTTONCLASS buttonClass;
                if (classId == 1) {
                    // Common.BUTTONCLASS
                    int size = length;
                    int buttonsLen = buffer.decodeCARD16();
                    // As in readBody, the mask length is derived from the class length field:
                    // length minus 2 minus buttonsLen.
                    byte[] buttonMask = buffer
                            .decodeLISTofINT8(size - 2 - buttonsLen);

                    // Common.BUTTONCLASS
                    RawATOM[] labels = new RawATOM[buttonsLen];
                    for (int i3 = 0; i3 < labels.length; i3++) {
                        // Each label value is decoded against an int cache fetched from
                        // clientCache.responseCache under this field-path key. encode uses the
                        // identical key and constants, and the two sides stay in step only while
                        // the key, the constants and the call order all match. Here every label
                        // goes through this per-value path, whatever the count.
                        int value = buffer
                                .decodeCARD32asInt(
                                        clientCache.responseCache
                                                .getIntCache(
                                                        "RawXInput2QueryDeviceReply.devices.deviceClasses.buttonClass.labels.value",
                                                        0b00000000, 0b00000111),
                                        0b00000000000000000000000000100000,
                                        0b00000000000000000000000000000111);
                        labels[i3] = new RawATOM(value);
                    }
                    buttonClass = new RawBUTTONCLASS(size, buttonsLen,
                            buttonMask, labels);
                } else {
                    buttonClass = null;
                }
                RawVALUATORCLASS valuatorClass;
                if (classId == 2) {
                    int axisNumber = buffer.decodeCARD16();

                    {
                        // The valuator label is looked up under its own key, distinct from the
                        // button-label key.
                        int value = buffer
                                .decodeCARD32asInt(
                                        clientCache.responseCache
                                                .getIntCache(
                                                        "RawXInput2QueryDeviceReply.devices.deviceClasses.valuatorClass.label.value",
                                                        0b00000000, 0b00000111),
                                        0b00000000000000000000000000100000,
                                        0b00000000000000000000000000000111);
                        RawATOM label = new RawATOM(value);
                        // The FP32.32 parts and the resolution are decoded plainly, without a
                        // cache.
                        int integral = buffer.decodeINT32();
                        int decimal = buffer.decodeCARD32asInt();
                        RawFP3232 minVal = new RawFP3232(integral, decimal);
                        int integral1 = buffer.decodeINT32();
                        int decimal1 = buffer.decodeCARD32asInt();
                        RawFP3232 maxVal = new RawFP3232(integral1, decimal1);
                        int integral2 = buffer.decodeINT32();
                        int decimal2 = buffer.decodeCARD32asInt();
                        RawFP3232 value1 = new RawFP3232(integral2, decimal2);
                        int resolution = buffer.decodeCARD32asInt();
                        // mode is the last valuator value; the compressed form has no pad after
                        // it.
                        byte mode = buffer.decodeCARD8asByte();
                        valuatorClass = new RawVALUATORCLASS(axisNumber, label,
                                minVal, maxVal, value1, resolution, mode);
                    }

                } else {
                    valuatorClass = null;
                }
                RawSCROLL_CLASS scrollClass;
                if (classId == 3) {
                    int number = buffer.decodeCARD16();
                    int scrollType = buffer.decodeENUMasInt(
                            ScrollType.class);
                    int flags = buffer.decodeENUMasInt(
                            ScrollFlags.class);
                    {
                        int integral = buffer.decodeINT32();
                        int decimal = buffer.decodeCARD32asInt();
                        RawFP3232 increment = new RawFP3232(integral, decimal);
                        {
                            scrollClass = new RawSCROLL_CLASS(number,
                                    scrollType, flags, increment);
                        }
                    }

                } else {
                    scrollClass = null;
                }
                RawTOUCH_CLASS touchClass;
                // The touch mode goes through TouchMode enum decoding, while numTouches is a plain
                // byte.
                if (classId == 8) {
                    int mode = buffer.decodeENUMasInt(
                            TouchMode.class);
                    int numTouches = buffer.decodeCARD8asInt();
                    touchClass = new RawTOUCH_CLASS(mode, numTouches);
                } else {
                    touchClass = null;
                }
                deviceClasses[i2] = new RawXI_DEVICE_CLASS(classId, length,
                        sourceId, keyClass, buttonClass, valuatorClass,
                        scrollClass, touchClass);
            }
            devices[i] = new RawXI_DEVICE_INFO(id, use, attachmentId, nClasses,
                    nameLength, enabled, name, deviceClasses);
        }
        // The client index and sequence number come from clientCache and the request queue entry,
        // not from the stream.
        RawXInput2QueryDeviceReply response = new RawXInput2QueryDeviceReply(
                clientCache.index, requestCache.sequenceNumber, nDevices,
                devices);
        return new XInput2QueryDeviceReplyEnvelope(response, serverIndex);
    }

    /**
     * Encodes the parameters of a given reply to a byte buffer.
     *
     * @param response
     *            The response
     * @param requestCache
     *            The request cache to read from
     * @param clientCache
     *            The client cache
     * @param buffer
     *            The buffer to write into
     */
    public static void encode(RawXInput2QueryDeviceReply response,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Mirrors decode: the same fields in the same order, with no padding written.
        buffer.encodeCARD16(response.nDevices);
        for (int i = 0; i < response.devices.length; i++) {
            buffer.encodeCARD16(response.devices[i].id);
            buffer.encodeENUMasInt(response.devices[i].use,
                    XI2DeviceUse.class);
            buffer.encodeCARD16(response.devices[i].attachmentId);
            buffer.encodeCARD16(response.devices[i].nClasses);
            buffer.encodeCARD16(response.devices[i].nameLength);
            buffer.encodeENUMasInt(response.devices[i].enabled,
                    XBoolean.class);
            // Only the string is encoded here. decode reads it back using the nameLength sent just
            // before, so nameLength must match the name for decode to read it back whole.
            buffer.encodeString(response.devices[i].name);
            for (int i2 = 0; i2 < response.devices[i].deviceClasses.length; i2++) {
                buffer.encodeENUMasInt(response.devices[i].deviceClasses[i2].classId,
                        CLASSID.class);
                buffer.encodeCARD16(response.devices[i].deviceClasses[i2].length);
                buffer.encodeCARD16(response.devices[i].deviceClasses[i2].sourceId);
                if (response.devices[i].deviceClasses[i2].classId == 0) {
                    buffer.encodeCARD16(response.devices[i].deviceClasses[i2].keyClass.nKeys);
                    buffer.encodeLISTofCARD32asInt(response.devices[i].deviceClasses[i2].keyClass.keys);
                }
                if (response.devices[i].deviceClasses[i2].classId == 1) {
                    buffer.encodeCARD16(response.devices[i].deviceClasses[i2].buttonClass.buttonsLen);
                    // The mask is encoded from the array itself, but decode recomputes its length
                    // from length and buttonsLen. The stored values must therefore satisfy mask
                    // length = length - 2 - buttonsLen.
                    buffer.encodeLISTofINT8(response.devices[i].deviceClasses[i2].buttonClass.buttonMask);
                    for (int i3 = 0; i3 < response.devices[i].deviceClasses[i2].buttonClass.labels.length; i3++) {
                        // Each label passes through the same keyed int cache and constants that
                        // decode uses for the button labels.
                        buffer.encodeCARD32asInt(response.devices[i].deviceClasses[i2].buttonClass.labels[i3].value,
                                clientCache.responseCache.getIntCache(
                                        "RawXInput2QueryDeviceReply.devices.deviceClasses.buttonClass.labels.value",
                                        0b00000000, 0b00000111),
                                0b00000000000000000000000000100000,
                                0b00000000000000000000000000000111);
                    }
                }
                if (response.devices[i].deviceClasses[i2].classId == 2) {
                    buffer.encodeCARD16(response.devices[i].deviceClasses[i2].valuatorClass.axisNumber);
                    // The valuator label uses the separate valuator cache key that decode reads it
                    // with.
                    buffer.encodeCARD32asInt(response.devices[i].deviceClasses[i2].valuatorClass.label.value,
                            clientCache.responseCache.getIntCache(
                                    "RawXInput2QueryDeviceReply.devices.deviceClasses.valuatorClass.label.value",
                                    0b00000000, 0b00000111),
                            0b00000000000000000000000000100000,
                            0b00000000000000000000000000000111);
                    buffer.encodeINT32(response.devices[i].deviceClasses[i2].valuatorClass.minVal.integral);
                    buffer.encodeCARD32asInt(response.devices[i].deviceClasses[i2].valuatorClass.minVal.decimal);
                    buffer.encodeINT32(response.devices[i].deviceClasses[i2].valuatorClass.maxVal.integral);
                    buffer.encodeCARD32asInt(response.devices[i].deviceClasses[i2].valuatorClass.maxVal.decimal);
                    buffer.encodeINT32(response.devices[i].deviceClasses[i2].valuatorClass.value.integral);
                    buffer.encodeCARD32asInt(response.devices[i].deviceClasses[i2].valuatorClass.value.decimal);
                    buffer.encodeCARD32asInt(response.devices[i].deviceClasses[i2].valuatorClass.resolution);
                    // mode is the last valuator field; the 3 pad bytes of the byte layout are not
                    // encoded.
                    buffer.encodeCARD8asByte(response.devices[i].deviceClasses[i2].valuatorClass.mode);
                }
                if (response.devices[i].deviceClasses[i2].classId == 3) {
                    buffer.encodeCARD16(response.devices[i].deviceClasses[i2].scrollClass.number);
                    // scrollType and flags are encoded through their enum classes, matching
                    // decode, and the 2 pad bytes of the byte layout are dropped.
                    buffer.encodeENUMasInt(response.devices[i].deviceClasses[i2].scrollClass.scrollType,
                            ScrollType.class);
                    buffer.encodeENUMasInt(response.devices[i].deviceClasses[i2].scrollClass.flags,
                            ScrollFlags.class);
                    buffer.encodeINT32(response.devices[i].deviceClasses[i2].scrollClass.increment.integral);
                    buffer.encodeCARD32asInt(response.devices[i].deviceClasses[i2].scrollClass.increment.decimal);
                }
                if (response.devices[i].deviceClasses[i2].classId == 8) {
                    buffer.encodeENUMasInt(response.devices[i].deviceClasses[i2].touchClass.mode,
                            TouchMode.class);
                    buffer.encodeCARD8asInt(response.devices[i].deviceClasses[i2].touchClass.numTouches);
                }
            }
        }
    }

    /**
     * Constructor.
     *
     * @param response
     *            The response
     * @param serverIndex
     *            The serverIndex
     */
    public XInput2QueryDeviceReplyEnvelope(RawXInput2QueryDeviceReply response,
            int serverIndex) {
        // The superclass holds the response, and getSize, writeBody and encode read it back
        // through the response field.
        super(response, serverIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
        public int getSize() {
        // Delegates to the static computation for the held response, so the size always follows
        // the response's current field contents.
        return getSize(response);
    }

    /**
     * {@inheritDoc}
     */
    @Override
        public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves getSize() - 8 bytes. getSize counts the full 32-byte fixed part, but the static
        // writeBody emits only 24 of those bytes: nDevices and 22 pad bytes.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(response, buffer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
        public void encode(SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Forwards to the static encode with the held response, using the caches kept in
        // clientCache.
        encode(response, requestCache, clientCache, buffer);
    }

}
