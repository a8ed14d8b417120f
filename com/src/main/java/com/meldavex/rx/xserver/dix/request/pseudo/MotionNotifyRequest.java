/*
 * Feeds a pointer motion to a given root position through the shared input path using the pointer
 * devices. Motion carries no Swing mask: getSwingModifiers returns the sentinel, so runRequest
 * never corrects modifiers and never reaches checkModifierStates, which throws.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.PointerMotionType;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawMotionNotifyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.MotionNotifyEvent;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MotionNotifyRequest
        extends KeyButtonInputRequest<PseudoRequestsOpCode, RawMotionNotifyRequest> {
    public MotionNotifyRequest(final Client client, @NotNull final RawMotionNotifyRequest rr) {
        super(client, rr);
    }

    @Override
    protected void checkModifierStates(final DeviceInt keyboard, final DeviceInt pointer) {
        throw new IllegalStateException("This method should not have been called");
    }

    @Override
    protected byte getDeviceID() {
        return this.raw.deviceID;
    }

    @Override
    protected int getSwingModifiers() {
        return MotionNotifyRequest.IGNORE_SWING_MODIFIERS;
    }

    @Override
    protected RawWINDOW getRawRootWindow() {
        return this.raw.root;
    }

    @Override
    @NotNull
    protected DeviceInt getCoreDevice() {
        return this.corePointer;
    }

    /**
     * With device id 0, the motion goes to the slave pointer, then through the core pointer unless
     * that slave is floating or a master.
     */
    @Override
    @Nullable
    protected DeviceInt getSlaveDevice() {
        return this.slavePointer;
    }

    /**
     * The detail is 0, the root position comes from rootX and rootY, and the raw motionFlags bits
     * are converted to a set of PointerMotionType values.
     */
    @Override
    protected KeyButtonPointerEvent getEventTemplate() {
        final MotionNotifyEvent event = new MotionNotifyEvent((short) 0, this.getRoot());
        event.setRootLocation(new Point(this.raw.rootX, this.raw.rootY));
        event.setPointerFlags(Enumerations.toEnumSet(PointerMotionType.class, this.raw.motionFlags.value));
        return event;
    }
}
