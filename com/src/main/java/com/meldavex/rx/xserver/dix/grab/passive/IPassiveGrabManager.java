package com.meldavex.rx.xserver.dix.grab.passive;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;

import org.jetbrains.annotations.Nullable;

/**
 * Owns a set of passive grabs and looks them up by trigger.
 */
public interface IPassiveGrabManager {

    void ungrab(IPassiveGrab grab);
    /** adds a grab to be managed by this. Returns true if other grabs were replaced by this one */
    boolean addGrab(IPassiveGrab grab);
    /** returns the grab matching the trigger, or null; does not activate it */
    @Nullable IPassiveGrab findGrab(PassiveTrigger trigger);
    /** removes grab from currently managed grabs */
    void deleteGrab(IPassiveGrab grab);

    /** deletes every grab */
    void deleteAllGrabs();
    /** deletes every grab on the specified device associated with the client */
    void deleteAllGrabsForDevice(Client client, DeviceInt deviceInt);
}
