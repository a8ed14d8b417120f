/*
 * Feeds a key release through the shared input path using the keyboard devices, in the same way
 * KeyPressRequest handles presses, but never corrects modifier state, even when a Swing mask is
 * present.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawKeyReleaseRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyReleaseEvent;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyReleaseRequest
    extends KeyButtonInputRequest<PseudoRequestsOpCode, RawKeyReleaseRequest> {
    public KeyReleaseRequest(@NotNull final Client client, final RawKeyReleaseRequest rr) {
        super(client, rr);
    }

    @Override
    protected void checkModifierStates(final DeviceInt keyboard, final DeviceInt pointer) {
        // Modifier states are not checked on key release.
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

    /**
     * Used when the device id is 0: the release goes to the slave keyboard first, then to the core
     * keyboard as well if that slave is attached.
     */
    @Override
    @Nullable
    protected DeviceInt getSlaveDevice() {
        return this.slaveKeyboard; }

    /**
     * Builds a new KeyReleaseEvent on each call, on the root that runRequest has already
     * validated.
     */
    @Override
    @Nullable
    protected KeyButtonPointerEvent getEventTemplate() { return new KeyReleaseEvent(this.raw.keyCode, this.getRoot()); }
}
