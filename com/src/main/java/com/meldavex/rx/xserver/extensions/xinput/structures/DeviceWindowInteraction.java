/*
 * Applies a focus change for an input device. setFocusForDevice rejects devices without a focus
 * class, resolves the requested window through validate(), and turns the result into a FocusSpec
 * via validateFocus. Only after that does it check timestamps and store the new focus, revert mode
 * and time on the device's FocusClass.
 */
package com.meldavex.rx.xserver.extensions.xinput.structures;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowFocus;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.deviceclass.FocusClass;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import org.jetbrains.annotations.NotNull;

public class DeviceWindowInteraction
{
    private DeviceWindowInteraction()
    {
    }

    public static void setFocusForDevice(DeviceInt device, WINDOWEnum<RawWindowFocus> focusWindow,
                                  InputFocusRevertTo eRevertTo, TimeStamp currentTime, TimeStamp stamp)
            throws ErrorException
    {
        if (!device.hasFocus())
            throw new ErrorException("Invalid device for focus", ErrorCode.XI_BadDevice, device.getIntegerID());

        FocusClass devFocus = device.getFocus();
        Object vFocus = focusWindow.validate();
        FocusSpec focusSpec = validateFocus(vFocus);

        // The request is dropped with no error when its stamp is earlier than the device's last
        // focus time or later than the current time. Validation errors from the steps above are
        // still raised, because they run first.
        if (stamp.compareRelativeTo(devFocus.getTime()) == -1 ||
            stamp.compareRelativeTo(currentTime) == 1)
            return;

        devFocus.setFocus(focusSpec, eRevertTo, stamp);
    }

    @NotNull
    private static FocusSpec validateFocus(Object focus)
            throws ErrorException
    {
        FocusSpec spec;
        // The validated value is compared by identity against the two special constants. Anything
        // else is cast to Window, so validate() must return either one of those constants or a
        // Window.
        if (focus == RawWindowFocus.NONE)
            spec = new FocusSpec(InputFocusRevertTo.None);
        else
        if (focus == RawWindowFocus.POINTERROOT)
            spec = new FocusSpec(InputFocusRevertTo.PointerRoot);
        else
        {
            Window win = (Window)focus;
            if (!win.isMappedAndRealized())
                throw new ErrorException("focus window is not realized", ErrorCode.BadMatch);

            spec = new FocusSpec(win);
        }
        return spec;
    }
}
