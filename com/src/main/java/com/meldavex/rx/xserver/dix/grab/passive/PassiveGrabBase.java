package com.meldavex.rx.xserver.dix.grab.passive;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.DeviceState;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.inputevent.handling.QueuedEvent;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A PassiveGrab is a customization of the {@link com.meldavex.rx.xserver.dix.structures.Grab} object.
 * This object is an extended base class which implements common functionality needed to implement
 * different variations of a passive grab.
 * <p/>
 * The conditions that trigger the grab are kept separately in a {@link PassiveTrigger},
 * so that different modifier and key/button combinations can be used without touching this class.
 */
public abstract class PassiveGrabBase implements IPassiveGrab, Serializable {
    /**
     * The client and manager are left out of equals and hashCode, so two grabs compare by their
     * resource id, trigger, flags, modes and device id.
     */
    @OmitFromEqualsAndHashCode
    protected final Client client;
    /**
    * Client resource id, so this can be tracked as a resource.
    */
    @NotNull protected final XID resource;
    @OmitFromEqualsAndHashCode
    protected final IPassiveGrabManager manager;
    /**
     * Describes the exact PassiveTrigger that caused this grab.
     */
    @NotNull protected final PassiveTrigger trigger;
    protected final boolean ownerEvents;
    protected final GrabMode pointerMode;
    protected final GrabMode keyboardMode;
    /**
     * The device the grab applies to: 0 for all devices, 1 for all master devices, otherwise a device id.
     */
    protected final int deviceID;
    protected final boolean xInput2Request;

    public PassiveGrabBase(Client pClient, IPassiveGrabManager pManager, @NotNull PassiveTrigger pTrigger,
                               boolean pOwnerEvents, GrabMode pPointerMode, GrabMode pKeyboardMode,
                               int pDeviceID, boolean pXInput2Request) {
        client = pClient;
        // Each grab takes its own id from the client's resource manager, so it can be registered
        // and later freed as a resource of that client.
        resource = client.getResourceManager().getFakeClientID();
        manager = pManager;
        trigger = pTrigger;
        ownerEvents=pOwnerEvents;
        pointerMode=pPointerMode;
        keyboardMode=pKeyboardMode;
        deviceID=pDeviceID;
        xInput2Request=pXInput2Request;
    }

    @Override
    public Client getClient() {
        return client;
    }

    public GrabMode getKeyboardMode() {
        return keyboardMode;
    }

    public GrabMode getPointerMode() {
        return pointerMode;
    }

    @NotNull
    @Override
    public PassiveTrigger getTrigger() {
        return trigger;
    }

    @Override
    public IPassiveGrabManager getManager() {
        return manager;
    }

    public boolean isOwnerEvents() {
        return ownerEvents;
    }

    public boolean isXInput2Grab() {
        return xInput2Request;
    }

    @Override
    public XID getXID() {
        return resource;
    }

    /**
     * Checks whether the trigger of this grab overlaps the trigger of the other grab.
     */
    @Override
    public boolean isOverlaps(@NotNull IPassiveGrab other) {
        return trigger.isOverlaps(other.getTrigger());
    }

    @Override
    public boolean isSupercedes(IPassiveGrab other) {
        return trigger.isSupersedes(other.getTrigger());
    }

    /**
     * When we have overlapping grabs, we can use the modifier exclusion mechanism to eliminate
     * conflicting grabs.
     */
    @Override
    public void excludeModifier(IPassiveGrab newGrab) {
        // Excluding a modifier is only valid when this grab covers several modifier combinations
        // and the new grab exactly one; this is checked only when assertions are enabled.
        assert getTrigger().modifiers.isMultiple();
        assert newGrab.getTrigger().modifiers.isSingle();
        getTrigger().modifiers.excludeCombination(newGrab.getTrigger().modifiers.getSingleCombination());
    }

    /**
     * When we have overlapping grabs, we can use the Key Exclusion mechanism to eliminate conflicting grabs.
     */
    @Override
    public void excludeCode(IPassiveGrab newGrab) {
        // Same rule for codes: this grab must cover several key/button codes and the new grab
        // exactly one.
        assert getTrigger().keyButton.isMultiple();
        assert newGrab.getTrigger().keyButton.isSingle();
        getTrigger().keyButton.excludeCode(newGrab.getTrigger().keyButton.getSingleCode());
    }

    /**
     * Determines if this grab is compatible with the given device.
     * This is done in accordance with the xinput2 spec.
     * 
     * @param device The device to see if it's compatible with this grab.
     *
     * @return true if this device is compatible with this grab, otherwise false
     */
    @Override
    public boolean isCompatibleDevice(@NotNull DeviceInt device) {
        // Since && binds tighter than ||, this reads: 0 matches every device, 1 matches XI2 master
        // devices, and any value also matches the device with that integer id.
        return deviceID==0 ||
               deviceID==1 && device.isXI2Master() ||
               deviceID==device.getIntegerID();
    }

    @Nullable
    protected abstract Window getConfineTo();

    @Nullable
    protected abstract CursorResource getCursor();

    @Nullable
    protected abstract IWindowEventRegistrations getEventMask();

    /**
     * Does all of the logic of activating a grab.
     *
     * @param window   The window on which the grab is activated.
     * @param event    The KeyButton Pointer Event.
     */
    @Override
    public void activate(Window window, KeyButtonPointerEvent event) {
        DeviceInt device = getDevice();
        // The active grab's owner is built from the client's mask, not from this passive grab's
        // own resource id.
        Grab grab = new Grab(new XID(getClient().getClientAsMask()), window,
                isOwnerEvents(), getKeyboardMode(), getPointerMode(),
                getConfineTo(),
                getCursor(), getEventMask(), xInput2Request);
        assert device != null;
        // The event is rewritten before delivery: its root position is taken from the sprite hot
        // spot, it is retargeted to the grab window and stamped with the current server time.
        event.setRootXY(window.getServer().getSprite().getHotLogical());
        event.setForEventWindow(window, null, true);
        event.setTime(getClient().getXserver().getGlobals().getCurrentTime().getTimestamp());
        // FocusOut and LeaveNotify never activate the grab; they end the device's current grab
        // instead, and the event is still sent to the client below.
        if (isDeviceGrab(event)) {
            device.activateGrab(grab, getClient().getXserver().getGlobals().getCurrentTime(), true);
            // If activating froze the device while it held no event, the triggering event is saved
            // on the device and its state becomes FrozenWithEvent, so the event is held rather
            // than lost.
            if (device.getState() == DeviceState.FrozenNoEvent) {
                QueuedEvent qe = new QueuedEvent(device, grab.getWindow().getScreen(),
                        window.getServer().getGlobals().getCurrentTime().getNWraps(), event);
                device.setSavedEvent(qe);
                device.setState(DeviceState.FrozenWithEvent);
            }
        }
        else {
            device.deactivateGrab(false);
        }
        sendPassiveGrabEvent(event, device, grab);
    }

    private boolean isDeviceGrab(KeyButtonPointerEvent event) {
        return event.getType() != EventCode.FocusOut &&
                           event.getType() != EventCode.LeaveNotify;
    }

    protected void sendPassiveGrabEvent(KeyButtonPointerEvent event, DeviceInt device, Grab grab) {
        // An XI2 grab gets only XI2 event delivery and a core grab only core delivery.
        EventDeliveryData data = new EventDeliveryData(event, device, grab.isXInput2Grab()
                ? EventDeliveryData.FilterControl.XI2Only
                : EventDeliveryData.FilterControl.CoreOnly);
        getClient().tryClientEvents(data, data.filter, grab);
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    
    /**
     * Subclass-specific state such as confine window, cursor and event mask is not compared; the
     * getClass check keeps different subclasses from ever being equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PassiveGrabBase that = (PassiveGrabBase) o;

        if (deviceID != that.deviceID) return false;
        if (ownerEvents != that.ownerEvents) return false;
        if (xInput2Request != that.xInput2Request) return false;
        if (keyboardMode != that.keyboardMode) return false;
        if (pointerMode != that.pointerMode) return false;
        if (!resource.equals(that.resource)) return false;
        if (!trigger.equals(that.trigger)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares; a null mode contributes 0.
        int result = resource.hashCode();
        result = 31 * result + trigger.hashCode();
        result = 31 * result + (ownerEvents ? 1 : 0);
        result = 31 * result + (pointerMode != null ? pointerMode.hashCode() : 0);
        result = 31 * result + (keyboardMode != null ? keyboardMode.hashCode() : 0);
        result = 31 * result + deviceID;
        result = 31 * result + (xInput2Request ? 1 : 0);
        return result;
    }
}
