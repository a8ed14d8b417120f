/*
 * Feeds a key press, carrying a raw keycode and a Swing modifier mask, through the shared input
 * path using the keyboard devices.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawKeyPressRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyPressEvent;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyPressRequest
    extends KeyButtonInputRequest<PseudoRequestsOpCode, RawKeyPressRequest> {
    public KeyPressRequest(@NotNull final Client client, final RawKeyPressRequest rr) {
        super(client, rr);
    }

    @Override
    protected void checkModifierStates(final DeviceInt keyboard, final DeviceInt pointer) {
        // The test uses the core keyboard's modifier mapping whichever keyboard pair is passed in;
        // passing 0 as the button means all three pointer buttons are also brought into line with
        // the mask.
        if (!this.coreKeyboard.getKey().doesKeyAffectAnyModifiers(this.raw.keyCode)){
            // Key event won't affect the modifiers, so verify the mask is still correct.
            verifyAllModifiers(0, keyboard, pointer);
        }
    }

    @Override
    protected byte getDeviceID() { return this.raw.deviceID; }

    @Override
    protected int getSwingModifiers() { return this.raw.swingModifiers; }

    @Override
    protected RawWINDOW getRawRootWindow() { return this.raw.root; }

    @Override
    @NotNull
    protected DeviceInt getCoreDevice() { return this.coreKeyboard; }

    @Override
    @Nullable
    protected DeviceInt getSlaveDevice() { return this.slaveKeyboard; }

    /**
     * Builds a new KeyPressEvent on the validated root on each call, so the slave and core
     * deliveries never share one object.
     */
    @Override
    @Nullable
    protected KeyButtonPointerEvent getEventTemplate() { return new KeyPressEvent(this.raw.keyCode, this.getRoot()); }
}
