/*
 * Turns a raw button release into a ButtonReleaseEvent for the shared key-and-button input base
 * class. It reads the device ID, root window and Swing modifier bits from the raw request, and it
 * reports the base class's core and slave pointers as its devices. Apart from the event type, it
 * differs from the press request only by skipping modifier verification.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawButtonReleaseRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.ButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ButtonReleaseRequest extends KeyButtonInputRequest<PseudoRequestsOpCode, RawButtonReleaseRequest> {

    public ButtonReleaseRequest(Client client, RawButtonReleaseRequest rr) {
        super(client, rr);
    }

    /**
     * With this left empty, a release is delivered whatever the current keyboard and pointer
     * modifier state is, unlike a press.
     */
    @Override
    protected void checkModifierStates(DeviceInt keyboard, DeviceInt pointer) {
        // Don't do any checking for a button release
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
        // The core pointer comes from the base class and is declared never null.
        return corePointer;
    }

    @Override
    protected @Nullable DeviceInt getSlaveDevice() {
        // May be null when no slave pointer is available.
        return slavePointer;
    }

    @Override
    protected @NotNull KeyButtonPointerEvent getEventTemplate() {
        // A new event is built on each call from the released button code and the root window
        // resolved by getRoot.
        return new ButtonReleaseEvent(raw.buttonCode, getRoot());
    }
}
