package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawBUTTONCLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawKEYCLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawVALUATORCLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_DEVICE_CLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_DEVICE_INFO;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2QueryDeviceReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2QueryDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.AxisInfo;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorReportingMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceClass;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XI2DeviceUse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class XInput2QueryDeviceRequest extends XInputExtensionRequest<RawXInput2QueryDeviceRequest>
{
    public XInput2QueryDeviceRequest(Client client, @NotNull RawXInput2QueryDeviceRequest rr)
    {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // This check runs before the all-devices and master-devices tests, so any id above 20,
        // including a selector id, fails with XI_BadDevice.
        if (raw.deviceId.deviceID > 20)
        {
            throw new ErrorException("device not found", ErrorCode.XI_BadDevice, raw.deviceId.deviceID);
        }
        // Only a single concrete id is verified here; the all-devices and master-devices selectors
        // are filtered in buildDeviceMap instead.
        if (!raw.deviceId.isAllDevices() && !raw.deviceId.isMasterDevices())
        {
            InputInfo.verifyDevice(client, (byte)raw.deviceId.deviceID);
        }
        // Keyed by device id, so each id is reported once; HashMap iteration leaves the order of
        // devices in the reply unspecified.
        final Map<Integer, RawXI_DEVICE_INFO> deviceMap = buildDeviceMap(raw.deviceId);
        final int nDevices = deviceMap.size();
        // The count and the array length both come from the same map, so they always agree.
        IRawReply reply = new RawXInput2QueryDeviceReply(getClientIndex(), sequenceNumber,
                nDevices, deviceMap.values().toArray(new RawXI_DEVICE_INFO[nDevices]));
        sendReply(reply);
    }

    /**
     * Generate a map of XIv2 devices matching rawDeviceID.
     * returned keys are the XIv2 device ids
     * @param rawDeviceID id to filter device list by
     * @return map of matching devices
     */
    private Map<Integer, RawXI_DEVICE_INFO> buildDeviceMap(RawDEVICE_ID rawDeviceID)
    {
        final int     masterKeyboardId = getExtension().getCoreKeyboardDeviceID();
        final int      masterPointerId = getExtension().getCorePointerDeviceID();
        final int      slaveKeyboardId = getExtension().getSlaveKeyboardDeviceID();
        final int       slavePointerId = getExtension().getSlavePointerDeviceID();
        InputInfo info = client.getXserver().getGlobals().getInputInfo();
        // Both on and off devices are scanned, so disabled devices are reported too, with their
        // enabled flag cleared.
        final List<DeviceInt> allDevices = new ArrayList<>();
        allDevices.addAll(info.getOnDevices());
        allDevices.addAll(info.getOffDevices());
        Map<Integer,RawXI_DEVICE_INFO> deviceMap = new HashMap<>();
        for (DeviceInt dev : allDevices)
        {
            // A device matches when all devices are requested, when masters are requested and it
            // is an XI2 master, or when its id equals the requested id.
            if (rawDeviceID.isAllDevices() || ((rawDeviceID.isMasterDevices() && dev.isXI2Master())
                                                    || rawDeviceID.deviceID == dev.getIntegerID()))
            {
                RawXI_DEVICE_INFO deviceInfo = buildDeviceInfo(dev, masterKeyboardId, masterPointerId, slaveKeyboardId, slavePointerId);
                // Devices whose use is none of the four handled kinds give null and are left out
                // of the reply.
                if (deviceInfo != null)
                {
                    // Keyed by the id inside the built info, so a later device with the same id
                    // replaces the earlier one.
                    deviceMap.put(deviceInfo.id, deviceInfo);
                }
            }
        }
        return deviceMap;
    }

    /**
     * Build the appropriate RawXI_DEVICE_INFO for the dev
     * @param dev device to build entry for
     * @param masterKeyboardId id of master (paired with XIv2 devices) keyboard
     * @param masterPointerId id of master (paired with XIv2 devices) pointer
     * @param slaveKeyboardId id of slave (paired with XIv1 devices) keyboard
     * @param slavePointerId id of slave (paired with XIv1 devices) pointer
     * @return dev XI entry
     */
    private RawXI_DEVICE_INFO buildDeviceInfo(DeviceInt dev, int masterKeyboardId, int masterPointerId, int slaveKeyboardId, int slavePointerId)
    {
        RawXI_DEVICE_INFO result;
        // Master keyboard and master pointer report each other as attachment, and each slave
        // reports the master of its own kind. Keyboards always report the slave keyboard id as
        // source, and pointers the slave pointer id.
        switch (dev.getUse())
        {
            case MasterKeyboard:
                result = getKeyboardDeviceInfo(dev, masterPointerId, slaveKeyboardId);
                break;
            case MasterPointer:
                result = getPointerDeviceInfo(dev, masterKeyboardId, slavePointerId);
                break;

            case SlavePointer:
                result = getPointerDeviceInfo(dev, masterPointerId, slavePointerId);
                break;
            case SlaveKeyboard:
                result = getKeyboardDeviceInfo(dev, masterKeyboardId, slaveKeyboardId);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Generate device info for a keyboard device
     * @param dev keyboard to return info for
     * @param attachedDeviceID deviceID the keyboard is attached to
     * @param sourceDeviceID source device id reported in the device classes
     * @return XIv2 info block
     */
    private RawXI_DEVICE_INFO getKeyboardDeviceInfo(DeviceInt dev, int attachedDeviceID, int sourceDeviceID)
    {
        final String      name = dev.getName();
        final XI2DeviceUse  use = dev.getUse();
        // A keyboard reports exactly one class: the key class.
        final int      nClasses = 1;
        final RawKEYCLASS keyClass = buildKeyClass();
        RawXI_DEVICE_CLASS[] deviceClasses = new RawXI_DEVICE_CLASS[nClasses];
        // The key payload goes in the first payload slot; the other slots stay null.
        deviceClasses[0] = new RawXI_DEVICE_CLASS(DeviceClass.KEY_CLASS.ordinal(), keyClass.getLength(), sourceDeviceID, keyClass, null, null, null, null);
        return new RawXI_DEVICE_INFO(dev.getIntegerID(), use.ordinal(), attachedDeviceID, nClasses, name.length(), XBoolean.forCondition(dev.isEnabled()).ordinal(), name, deviceClasses);
    }

    /**
     * Generate device info for a pointer device
     * @param dev pointer to return info for
     * @param attachedDeviceID deviceID the pointer is attached to
     * @param sourceDeviceID source device id reported in the device classes
     * @return XIv2 info block
     */
    private RawXI_DEVICE_INFO getPointerDeviceInfo(DeviceInt dev, int attachedDeviceID, int sourceDeviceID)
    {
        final String      name = dev.getName();
        final XI2DeviceUse  use = dev.getUse();
        // Three classes: buttons, then one valuator for X and one for Y.
        final int nClasses = 3;
        RawXI_DEVICE_CLASS[] deviceClasses = new RawXI_DEVICE_CLASS[nClasses];

        RawBUTTONCLASS buttonClass = buildButtonClass(dev.getButton());
        deviceClasses[0] = new RawXI_DEVICE_CLASS(DeviceClass.BUTTON_CLASS.ordinal(), buttonClass.getLength(),
                                        sourceDeviceID, null, buttonClass, null, null, null);

        ValuatorClass vc = dev.getValuator();
        // axisVal must hold at least two entries; only indexes 0 and 1 are read.
        final int[]   axisVal        = vc.getAxisVal();
        // Both axes share the single AxisInfo from vc.getAxes(), so X and Y report identical min,
        // max and resolution.
        RawVALUATORCLASS  valueClass1 = buildValuatorClass(0, vc.getAxes(), vc.getMode(), axisVal[0], getServerAtom("Rel X"));
        RawVALUATORCLASS  valueClass2 = buildValuatorClass(1, vc.getAxes(), vc.getMode(), axisVal[1], getServerAtom("Rel Y"));
        deviceClasses[1] = new RawXI_DEVICE_CLASS(DeviceClass.VALUATOR_CLASS.ordinal(), valueClass1.getLength(), sourceDeviceID, null, null, valueClass1, null, null);
        deviceClasses[2] = new RawXI_DEVICE_CLASS(DeviceClass.VALUATOR_CLASS.ordinal(), valueClass2.getLength(), sourceDeviceID, null, null, valueClass2, null, null);
        return new RawXI_DEVICE_INFO(dev.getIntegerID(), use.ordinal(), attachedDeviceID, nClasses, name.length(), XBoolean.forCondition(dev.isEnabled()).ordinal(), name, deviceClasses);
    }

    /**
     * Generate a key class block for a keyboard device
     * @return XIv2 key class block
     */
    private RawKEYCLASS buildKeyClass()
    {
        // Keycodes 8 through 255 inclusive
        final int nKeys = 248;
        int [] keys = new int [nKeys];
        // Gives keys[0] = 8 through keys[247] = 255.
        for(int i = 0; i < nKeys; i++)
            keys[i] = i + 8;
        return new RawKEYCLASS(nKeys, keys);
    }

    /**
     * Build a button class block for the supplied pointer device.
     * @return a button class block
     */
    private RawBUTTONCLASS buildButtonClass(ButtonClass bc)
    {
        // bc must report at most five buttons, because button i takes its label from entry i of
        // this table.
        final int[]  keyNameAtoms =
                { getServerAtom("Button Left")
                , getServerAtom("Button Middle")
                , getServerAtom("Button Right")
                , getServerAtom("Button Wheel Up")
                , getServerAtom("Button Wheel Down")
                };
        final int     buttonsLen = bc.getNumButtons();
        final BitSet  buttonSet = new BitSet(buttonsLen);
        final RawATOM[]  labels = new RawATOM[buttonsLen];
        for(int i = 0; i < buttonsLen; i++)
        {
            // Bit i is set when button i is down.
            buttonSet.set(i, bc.isButtonDown(i));
            labels[i] = new RawATOM(keyNameAtoms[i]);
        }
        // toByteArray drops trailing zero bytes, so the result is padded to ceil(buttonsLen / 8)
        // bytes. For example, 5 buttons with none down gives one zero byte.
        final byte[] buttonMask = Arrays.copyOf(buttonSet.toByteArray(), ((buttonsLen + 7) >> 3));
        // For 5 buttons the length is 2 + 5 + 1 = 8.
        return new RawBUTTONCLASS(2 + buttonsLen + buttonMask.length, buttonsLen, buttonMask, labels);
    }

    /**
     * Build a valuator class block
     * @param axisNumber index of axis
     * @param axis axis describing min/max valuator value
     * @param vMode valuator reporting mode
     * @param axisValue valuator value
     * @param axisNameAtom atom naming the axis
     * @return valuator class block
     */
    private RawVALUATORCLASS buildValuatorClass(int axisNumber, AxisInfo axis, ValuatorReportingMode vMode, int axisValue, int axisNameAtom)
    {
        final RawATOM label = new RawATOM(axisNameAtom);
        // Limits and value are whole numbers; the fractional part of each FP3232 is always 0.
        final RawFP3232 minVal = new RawFP3232(axis.getMin(), 0);
        final RawFP3232 maxVal = new RawFP3232(axis.getMax(), 0);
        final RawFP3232 value  = new RawFP3232(axisValue, 0);
        final int     resolution = axis.getResolution();
        final byte          mode = (byte) vMode.ordinal();
        return new RawVALUATORCLASS(axisNumber, label, minVal, maxVal, value, resolution, mode);
    }

    /**
     * Generate a valuator mask indicating all supported valuators are active
     * @param valuator valuator class block containing axes to return values for
     * @return a fully-populated valuator mask block
     */
    public static RawSETofNUMBER_MASK getValuatorMask(ValuatorClass valuator)
    {
        int numValuators = valuator.getNumAxes();
        BitSet bitSet = new BitSet(numValuators);
        for(int i = 0 ; i < numValuators; i++)
        {
            bitSet.set(i, true);
        }
        // Pads the mask with zero bytes. For 2 axes, toByteArray gives one byte, and the result is
        // (2 + 31) / 8 = 4 bytes.
        byte[] buttonData = Arrays.copyOf(bitSet.toByteArray(), (numValuators + 31) / 8);
        return RawSETofNUMBER_MASK.build(buttonData);
    }

    /**
     * Fetch current valuator data of valuators set by mask; list returned in increasing order w/r/t to the valuator axes
     * @param valuator valuator class holding the current axis values
     * @param mask valuator mask containing set of valuator axis offsets
     * @return array of valuator values
     */
    public static RawFP3232[] getValuatorData(ValuatorClass valuator, RawSETofNUMBER_MASK mask)
    {
        // One entry per set bit; every set index must be a valid index into getAxisVal().
        RawFP3232[] result = new RawFP3232[mask.bitCount()];
        int resultIndex = 0;
        // Values are filled in the order the mask yields its indexes.
        for(int index : mask)
        {
            result[resultIndex] = new RawFP3232(valuator.getAxisVal()[index], 0);
            ++resultIndex;
        }
        return result;
    }
}
