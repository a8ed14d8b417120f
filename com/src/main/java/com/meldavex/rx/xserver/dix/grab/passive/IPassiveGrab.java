package com.meldavex.rx.xserver.dix.grab.passive;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.grab.keybutton.IKeyButtonCodes;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A passive grab is a resource with an XID, owned by a client and held by a manager until it is
 * deleted.
 */
public interface IPassiveGrab extends IHasXID, IResourceObject {
    Client getClient();
    IPassiveGrabManager getManager();
    PassiveTrigger getTrigger();

    /** returns a grab different from this grab only in keyButtonCodes */
    @Nullable IPassiveGrab copyWithNewCodes(IKeyButtonCodes codes);
    /** returns true if this grab overlaps other */
    boolean isOverlaps(IPassiveGrab other);
    /** returns true if this grab should override other */
    boolean isSupercedes(IPassiveGrab other);

    /**
     * May be null; the implementations shown return the core pointer or keyboard, not a per-ID
     * device.
     */
    @Nullable DeviceInt getDevice();
    void excludeModifier(IPassiveGrab other);
    void excludeCode(IPassiveGrab other);
    /** activates the grab */
    void activate(Window grabParent, KeyButtonPointerEvent triggerEvent);

    /**
     * Callers must pass a non-null device.
     */
    boolean isCompatibleDevice(@NotNull DeviceInt deviceInt);

    /**
     * Grabs with no confine window always report true.
     */
    boolean isConfineToWindowViewable();
}
