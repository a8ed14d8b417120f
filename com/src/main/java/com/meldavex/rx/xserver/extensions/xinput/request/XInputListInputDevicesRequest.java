/*
 * Answers the XInput ListInputDevices request by describing each device held in the server's
 * shared input info. getDeviceInfo turns one device into three things: a RawDEVICEINFO header, the
 * device name, and a list of RawINPUTINFO entries, one for each button, key or valuator class.
 * runRequest calls it first for every on-device and then for every off-device. It stores the
 * headers and names at the same index in parallel arrays and appends all class entries to one flat
 * list in that same device order. It then sends a single reply. XInputOpenDeviceRequest reuses
 * getDeviceInfo and ReplyDeviceInfo for its own reply.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawAXISINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawBUTTONINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICEINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawINPUTINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawKEYINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawVALUATORINFO;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputListInputDevicesReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputListInputDevicesRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.AxisInfo;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.InputDeviceClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorClass;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceClass;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XInputListInputDevicesRequest extends XInputExtensionRequest<RawXInputListInputDevicesRequest> {

    /**
     * Per-device result of getDeviceInfo. getDeviceInfo sets both nullable fields before it
     * returns. inputInfos keeps the class entries in the order given by dev.getClasses().
     */
    protected static class ReplyDeviceInfo {
        @Nullable
        protected RawDEVICEINFO deviceInfo = null;
        @Nullable
        protected String name = null;

        @NotNull
        protected final List<RawINPUTINFO> inputInfos = new ArrayList<>();

    }

    public XInputListInputDevicesRequest(Client client, @NotNull RawXInputListInputDevicesRequest rr) {
        super(client, rr);
    }

    /**
     * Builds one RawAXISINFO per axis, each made from vc.getAxes(). It packs the axis count as a
     * byte together with the mode's ordinal and the motion-event count.
     */
    @NotNull
    private static RawVALUATORINFO getValuatorInfo(@NotNull ValuatorClass vc) {
        AxisInfo axes = vc.getAxes();
        RawAXISINFO[] rawAxes = new RawAXISINFO[vc.getNumAxes()];
        for (int i = 0; i < vc.getNumAxes(); ++i) {
            rawAxes[i] = new RawAXISINFO(axes);
        }
        return new RawVALUATORINFO((byte)vc.getNumAxes(), vc.getMode().ordinal(),vc.getNumMotionEvents(),rawAxes);
    }

    @NotNull
    protected static ReplyDeviceInfo getDeviceInfo(@NotNull DeviceInt dev) {
        final ReplyDeviceInfo result = new ReplyDeviceInfo();
        Atom typeAtom = dev.getType();
        // Java asserts run only when enabled; with them off, a device without a type fails on the
        // next line's getKey call instead.
        assert typeAtom != null;
        RawATOM atom = new RawATOM(typeAtom.getKey());
        int use = getV1Use(dev.getUse()).ordinal();

        InputDeviceClass[] inputClasses = dev.getClasses();
        for( InputDeviceClass inputClass : inputClasses) {
            DeviceClass devClass = inputClass.getType();
            // The switch has no default, so classes other than button, key and valuator add no
            // entry and are not counted in the class count below.
            switch (devClass) {
                case BUTTON_CLASS: {
                    ButtonClass bc = (ButtonClass) inputClass;
                    RawBUTTONINFO buttonInfo = new RawBUTTONINFO((short) bc.getNumButtons());
                    // A button entry is given a fixed length of 4, while a valuator entry takes
                    // its length from the RawVALUATORINFO itself.
                    result.inputInfos.add( new RawINPUTINFO(devClass.ordinal(), 4, null, buttonInfo, null));
                    break;
                }
                case KEY_CLASS: {
                    // The key range is fixed rather than read from the device: 8 to 255 gives
                    // nkeys = 255 - 8 + 1 = 248.
                    int min = 8;
                    int max = 255;
                    int nkeys = max - min + 1;
                    RawKEYINFO keyInfo = new RawKEYINFO(min, max, nkeys);
                    result.inputInfos.add( new RawINPUTINFO(devClass.ordinal(), 8, keyInfo, null, null));
                    break;
                }
                case VALUATOR_CLASS: {
                    RawVALUATORINFO valuatorInfo = getValuatorInfo((ValuatorClass) inputClass);
                    result.inputInfos.add( new RawINPUTINFO(devClass.ordinal(), valuatorInfo.getLength(), null, null, valuatorInfo));
                    break;
                }
            }
        }

        // The class count equals the number of entries added above. This count is how a reader of
        // the flat list built in runRequest knows how many entries belong to this device.
        result.deviceInfo = new RawDEVICEINFO(atom, dev.getIntegerID(), (byte) result.inputInfos.size(), use);
        result.name = dev.getName();
        return result;
    }


    @Override
    public void runRequest() throws ErrorException {
        final InputInfo info = client.getXserver().getGlobals().getInputInfo();

        int ndevices = info.getNumDevices();
        // Both arrays are sized from getNumDevices, so the on-device and off-device lists together
        // must hold no more devices than that.
        RawDEVICEINFO[] devices = new RawDEVICEINFO[ndevices];
        RawLISTofSTR names = new RawLISTofSTR(new String[ndevices]);
        final List<RawINPUTINFO> inputInfos = new ArrayList<>();

        int cnt = 0;
        for( DeviceInt dev : info.getOnDevices()) {
            ReplyDeviceInfo result = getDeviceInfo(dev);
            devices[cnt] = result.deviceInfo;
            names.strings[cnt] = result.name;
            inputInfos.addAll(result.inputInfos);
            ++cnt;
        }
        // Off-devices continue from the index where on-devices stopped. For example, 3 on-devices
        // and 2 off-devices fill slots 0-2 and then 3-4.
        for( DeviceInt dev : info.getOffDevices()) {
            ReplyDeviceInfo result = getDeviceInfo(dev);
            devices[cnt] = result.deviceInfo;
            names.strings[cnt] = result.name;
            inputInfos.addAll(result.inputInfos);
            ++cnt;
        }


        IRawReply reply = new RawXInputListInputDevicesReply(getClientIndex(),sequenceNumber,ndevices,devices,
                inputInfos.toArray(new RawINPUTINFO[inputInfos.size()]),
                names);

        sendReply(reply);
    }

}
