/*
 * Turns a raw button press into a ButtonPressEvent. It does this by supplying the pointer-specific
 * pieces that the shared key-and-button input base class asks for. The device ID, root window and
 * Swing modifier bits come straight from the raw request, and the pointer devices come from the
 * base class. It differs from the release request only in that a press verifies modifier state.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawButtonPressRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.ButtonPressEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ButtonPressRequest extends KeyButtonInputRequest<PseudoRequestsOpCode, RawButtonPressRequest> {

    public ButtonPressRequest(Client client, RawButtonPressRequest rr) {
        super(client, rr);
    }

    @Override
    protected void checkModifierStates(DeviceInt keyboard, DeviceInt pointer) {
        // Both devices are passed so that verifyAllModifiers can compare keyboard and pointer
        // modifier state against the pressed button code.
        verifyAllModifiers(raw.buttonCode, keyboard, pointer);
    }

    @Override
    protected byte getDeviceID() {
        return raw.deviceID;
    }

    @Override
    protected RawWINDOW getRawRootWindow() {
        return raw.root;
    }

    @Override
    protected int getSwingModifiers() {
        return raw.swingModifiers;
    }

    @Override
    protected @NotNull DeviceInt getCoreDevice() {
        return corePointer;
    }

    @Override
    protected @Nullable DeviceInt getSlaveDevice() {
        // The slave pointer may be null, while the core pointer returned above is declared never
        // null.
        return slavePointer;
    }

    @Override
    protected @NotNull KeyButtonPointerEvent getEventTemplate() {
        // A new event is built on each call from the button code and the root window resolved by
        // getRoot.
        return new ButtonPressEvent(raw.buttonCode, getRoot());
    }
}
