/*
 * Builds an XKB GetDeviceInfo reply for one device from the server's device list. The button
 * count, the default keyboard feedback id, and the device's name and type are read live, while
 * every other count, mask and list is empty. The requested button range is echoed back unchanged.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDeviceLedInfo;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAction;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetDeviceInfoReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetDeviceInfoRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * Describes an input device: its name, XInput type, button count and default keyboard feedback.
 * The server keeps no per-device button actions, indicator names, maps or state, so every wanted
 * feature is reported unsupported and none is present.
 */
public class XkbGetDeviceInfoRequest extends XkbExtensionRequest<RawXkbGetDeviceInfoRequest> {
    /**
     * XkbXINone: the device has no feedback of that kind.
     */
    private static final int XKB_XI_NONE = 0xFF00;

    public XkbGetDeviceInfoRequest(final Client client, @NotNull final RawXkbGetDeviceInfoRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(1, 0);
        final byte deviceID = getDeviceID(raw.deviceSpec);
        final DeviceInt device = client.getXserver().getGlobals().getInputInfo().findDevice(deviceID);

        // A device without buttons reports 0 buttons rather than failing on getButton.
        final int totalBtns = device.hasButton() ? device.getButton().getNumButtons() : 0;
        // Only a KeyboardDevice has a keyboard feedback; any other device reports XKB_XI_NONE as
        // its default keyboard feedback.
        final int dfltKbdFB = device instanceof KeyboardDevice
                ? ((KeyboardDevice) device).getKbdFeed().getCtrl().getId()
                : XKB_XI_NONE;
        final String name = device.getName();

        // The name length is the String's char count. The device type is sent as the atom that
        // Atom.atomKey gives for it, and the empty action and LED arrays match the zero counts
        // sent with them.
        sendReply(new RawXkbGetDeviceInfoReply(getClientIndex(), getSequenceNumber(), deviceID,
                0, 0, raw.wanted, 0,
                raw.firstButton, raw.nButtons, 0, 0, totalBtns,
                0, dfltKbdFB, XKB_XI_NONE,
                new RawATOM(Atom.atomKey(device.getType())), name.length(), name,
                new XKBKeyAction[0], new XKBDeviceLedInfo[0]));
    }
}
