/*
 * Handles the XInput 2 ChangeCursor request. It checks that the device is a pointer, validates the
 * window and the cursor, and then sets the window's device cursor.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2ChangeCursorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XInput2ChangeCursorRequest extends ExtensionRequest<XInputOpCode, RawXInput2ChangeCursorRequest> {

    public XInput2ChangeCursorRequest(Client client, @NotNull RawXInput2ChangeCursorRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        DeviceInt device = InputInfo.verifyXIv2Device(client, raw.deviceID);

        // Devices whose use is not a pointer pass verifyXIv2Device but are refused here with
        // XI_BadDevice carrying the raw id.
        if(!device.getUse().isPointer()) {
            throw new ErrorException("Bad device", ErrorCode.XI_BadDevice, raw.deviceID);
        }

        Window window = new WINDOW(this, raw.window).validate();
        // The cursor is validated as optional while the window is not, and the pointer check runs
        // before both.
        CursorResource newCursor = new CURSOR(this, raw.cursor, Optional.ISOPTIONAL).validate();

        window.setDeviceCursor(newCursor);
    }
}
