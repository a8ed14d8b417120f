/*
 * Keeps the server's input devices in two lists, one for devices that are switched off and one for
 * devices that are on, along with the chosen core keyboard and core pointer. It also coordinates
 * grab freezes and the replay of held events. Devices enter through addInputDevice.
 * initAndStartDevices then runs each device's init and on procedures, and that call throws unless
 * the core keyboard and core pointer were registered beforehand and ended up switched on.
 * allowSome changes grab states on behalf of a client and calls computeFreezes. computeFreezes
 * recomputes every frozen flag, replays a pending saved event, drains queued events through
 * playReleasedEvents, re-confines the cursor and calls postNewCursor. The playingEvents flag makes
 * nested computeFreezes and postNewCursor calls return early while a replay runs.
 */
package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.inputevent.handling.QueuedEvent;
import com.meldavex.rx.xserver.dix.inputevent.handling.QueuedEvents;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.ButtonPressEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyPressEvent;
import com.meldavex.rx.xserver.extensions.sync.SyncIdleTimer;
import com.meldavex.rx.xserver.extensions.sync.SyncIdleTimerImpl;
import com.meldavex.rx.xserver.extensions.sync.SyncIdleTimerNoOp;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.extensions.xtest.request.XtestFakeKeyRequest;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InputInfo implements Serializable {

    /**
     * Caps how many times addInputDevice can succeed, and is also the largest id that
     * verifyXIv2Device lets through.
     */
    public static final int MAX_DEVICES = 20;
    public static final int CORE_POINTER_ID = 2;
    public static final int CORE_KEYBOARD_ID = 3;

    /**
     * Shared server clock. It turns queued event times into server time and lets allowSome reject
     * timestamps that lie in the future.
     */
    @NotNull
    protected final TimeStamp currentTime;

    /**
     * Counts every added device, whether on or off. Enabling a device does not change it, and only
     * closeDownDevices resets it.
     */
    @Getter(AccessLevel.PUBLIC)
    protected int numDevices;

    /**
     * A device sits in exactly one of onDevices and offDevices, and enableDevice is the only shown
     * code that moves it from off to on.
     */
    @NotNull
    @Getter(AccessLevel.PUBLIC)
    protected final List<DeviceInt> onDevices;

    @NotNull
    @Getter(AccessLevel.PUBLIC)
    protected final List<DeviceInt> offDevices;

    /**
     * Stays null until registerKeyboardDevice runs and goes back to null after closeDownDevices,
     * which is why getKeyboard asserts it.
     */
    @Nullable
    private KeyboardDevice keyboard;
    @Nullable
    private PointerDevice pointer;

    /**
     * Holds events while devices are frozen. playReleasedEvents takes them out oldest unfrozen
     * event first.
     */
    @NotNull
    @Getter(AccessLevel.PUBLIC)
    protected final QueuedEvents queuedEvents;

    /**
     * allowSome sets this only for the duration of deactivateGrab in the ReplayThis case and
     * clears it right after. While it is set, computeFreezes delivers this device's saved event
     * and then clears it again.
     */
    protected DeviceInt replayDevice;

    /**
     * The grab window of the device being replayed. computeFreezes checks whether it is still in
     * the sprite trace and starts the passive grab search just after it.
     */
    protected Window replayWindow;

    /**
     * True while computeFreezes is replaying events, so that nested computeFreezes and
     * postNewCursor calls return without doing anything.
     */
    @Getter(AccessLevel.PUBLIC)
    protected boolean playingEvents;

    @Getter(AccessLevel.PUBLIC)
    protected TimeStamp replayTime;

    /**
     * Declared nullable, yet computeFreezes, isReplayWindowInSpriteTrace and postNewCursor all
     * assert that it is set. The hand-written equals and hashCode leave it out.
     */
    @Nullable
    @OmitFromEqualsAndHashCode
    protected final Sprite sprite;

    /**
     * Starts as the no-op instance, and registerIdleTimeCounter swaps in a real one.
     */
    @NotNull
    protected SyncIdleTimer idleTimer;

    public InputInfo(@NotNull TimeStamp globalCurrentTime, @Nullable Sprite serverSprite) {
        currentTime = globalCurrentTime;
        sprite = serverSprite;
        numDevices = 0;
        onDevices = new LinkedList<DeviceInt>();
        offDevices = new LinkedList<DeviceInt>();
        //This will be filled at first availability, they are here just to avoid errors
        keyboard = null;
        pointer = null;

        queuedEvents = new QueuedEvents(currentTime, sprite);

        replayDevice = null;

        replayWindow = null;
        playingEvents = false;
        replayTime = null;

        //No-op until an idle time counter is registered
        idleTimer = SyncIdleTimerNoOp.INSTANCE;
    }

    /**
     * The assert runs only when assertions are enabled, so callers depend on
     * registerKeyboardDevice having been called first.
     */
    @NotNull
    public KeyboardDevice getKeyboard() {
        assert keyboard != null;
        return keyboard;
    }

    @NotNull
    public PointerDevice getPointer() {
        assert pointer != null;
        return pointer;
    }

    /**
     * The limit is checked before the increment, so with numDevices at 20 the next call throws.
     * New devices always start in offDevices.
     */
    public void addInputDevice(DeviceInt device) {
        if (numDevices >= MAX_DEVICES) {
            throw new RuntimeException("too many devices");
        }
        numDevices++;
        offDevices.add(device);
    }

    public void enableDevice(DeviceInt dev) {
        // All three conditions must hold, and the last one runs the device's DeviceOn procedure.
        // If any fails nothing changes and the device stays off. A second call does nothing
        // because the device is no longer in offDevices.
        if (offDevices.contains(dev) && dev.initted && dev.deviceProc(DeviceControl.DeviceOn)) {
            offDevices.remove(dev);
            onDevices.add(dev);
        }
    }

    public void initAndStartDevices() {
        // Initialize ALL devices
        for (DeviceInt dev : offDevices) {
            // Every off device gets its init procedure run here, and the result is kept so that
            // enableDevice can check it later.
            dev.initted = dev.deviceProc(DeviceControl.DeviceInit);
        }
        // Turn on all devices that are ready to turn on
        List<DeviceInt> offList = new LinkedList<DeviceInt>(offDevices); // Use a clone to avoid concurrent modification exceptions

        for (DeviceInt dev : offList) {
            // Only devices that initialized and are flagged for startup are enabled
            if (dev.initted && dev.startup) {
                enableDevice(dev);
            }
        }

        // Try to assess at this point if we have devices that should exist
        if (keyboard == null || !onDevices.contains(keyboard)) {
            throw new RuntimeException("Bad implementation; no core keyboard");
        }
        if (pointer == null || !onDevices.contains(pointer)) {
            throw new RuntimeException("Bad implementation: no core pointer");
        }
    }

    /**
     * Closes each device in both lists, empties both lists and forgets the core devices. The core
     * devices therefore have to be registered again before initAndStartDevices is called again.
     */
    public void closeDownDevices() {
        for (DeviceInt dev : onDevices) {
            dev.closeDevice();
        }
        for (DeviceInt dev : offDevices) {
            dev.closeDevice();
        }

        // finally, free all devices
        onDevices.clear();
        offDevices.clear();

        keyboard = null;
        pointer = null;
        numDevices = 0;
    }

    /**
     * Makes this device the core pointer and routes its event processing to its real input
     * procedure. It has to run before initAndStartDevices, which throws if no core pointer is on.
     */
    public void registerPointerDevice(PointerDevice device) {
        this.pointer = device;
        device.processInputProc = device.realInputProc;
        device.setName("Virtual core pointer");
    }

    public void registerKeyboardDevice(KeyboardDevice device) {
        this.keyboard = device;
        device.processInputProc = device.realInputProc;
        device.setName("Virtual core keyboard");
    }

    public void playReleasedEvents() {
        // The thaw check is repeated before every replayed event, and the loop also stops once the
        // queue has no unfrozen event left. With no on devices the loop never runs.
        while (isAnyDeviceThawed()) {
            QueuedEvent qe = queuedEvents.getOldestUnfrozenEvent();
            if (qe == null) {
                break;
            }
            playEvent(qe);
        }
    }

    private void playEvent(final QueuedEvent qe) {

        // replayTime is set before the event is processed so that code running during the replay
        // sees the event's server time, built from its wrap count and its event time.
        replayTime = currentTime.eventTimeAsServerTime(qe.getnWraps(), qe.getEvent().getTime());
        if (qe.isXTestKeyEvent()) {
            // XTest key events are replayed inside the XTest key handling wrapper for their
            // device, and all other events are replayed directly.
            XtestFakeKeyRequest.runWithXTestKeyHandling(qe.getDevice(), new Runnable() {
                @Override
                public void run() {
                    replayThisEvent(qe);
                }
            });

        } else {
            replayThisEvent(qe);
        }
    }

    private void replayThisEvent(QueuedEvent qe) {
        // Sends the event to the device's processInputProc, which both register methods point at
        // realInputProc.
        qe.getDevice().processInputProc.processEvent(qe.getEvent());
    }

    /**
     * Returns true as soon as one on device is not frozen, and false when the list is empty.
     */
    private boolean isAnyDeviceThawed() {
        for (DeviceInt device : onDevices) {
            if (!device.isFrozen()) {
                return true;
            }
        }
        return false;
    }

    void computeFreezes() {
        KeyButtonPointerEvent event;

        assert (sprite != null);

        for (DeviceInt device : onDevices) {
            // A device is frozen when it holds an other-grab or when its state is at or beyond
            // FrozenNoEvent in enum order, and thawed otherwise.
            device.freezeThaw(device.hasOtherGrab() || device.getState().ordinal() >= DeviceState.FrozenNoEvent.ordinal());
        }

        Window w;

        // The freeze flags above are updated even when this returns early. Cursor confinement and
        // postNewCursor are skipped in that case.
        if (playingEvents || (replayDevice == null && queuedEvents.isEmpty())) {
            return;
        }
        // Setting this before replaying makes any computeFreezes reached during the replay return
        // right after updating the freeze flags.
        playingEvents = true;

        if (replayDevice != null) {
            QueuedEvent qe = replayDevice.getSavedEvent();
            assert (qe != null);
            replayTime = currentTime.eventTimeAsServerTime(qe.getnWraps(), qe.getEvent().getTime());
            event = qe.getEvent();

            w = sprite.xyToWindow(
                    event.getRoot(),
                    event.getAbsoluteRootX(),
                    event.getAbsoluteRootY());

            // Deliver unless the replay window is still in the trace and a passive grab takes the event
            if (!isReplayWindowInSpriteTrace() || !(event instanceof KeyPressEvent) && !(event instanceof ButtonPressEvent) ||
                    !replayDevice.checkDeviceGrabs(event, sprite.getSpriteTrace().indexOf(replayWindow) + 1)) {
                assert (w != null);
                // A device with focus delivers through the focus path, and a device without focus
                // delivers as a normal device event with default filtering.
                if (replayDevice.hasFocus()) {
                    w.deliverFocusedEvent(replayDevice, event);
                } else {
                    w.didDeliverDeviceEvent(new EventDeliveryData(event, replayDevice, EventDeliveryData.FilterControl.Default), null, null);
                }
            }
            // Cleared so that a later call does not deliver the same saved event again.
            replayDevice = null;
        }
        playReleasedEvents();

        playingEvents = false;

        Grab grab = getPointer().getGrab();
        // A pointer grab with a confine window keeps the cursor inside that window. Without one
        // the cursor is confined to the first window in the sprite trace.
        if (grab != null && grab.getConfineTo() != null) {
            if (grab.getConfineTo().getScreen() != sprite.getHotPhys().getScreen()) {
                sprite.setHotPhys(new HotSpot(sprite.getHotPhys().getScreen()));
            }
            sprite.confineCursorToWindow(grab.getConfineTo(), true, true);
        } else {
            sprite.confineCursorToWindow(sprite.getSpriteTrace().get(0), true, false);
        }
        postNewCursor();
    }

    private boolean isReplayWindowInSpriteTrace() {
        assert (sprite != null);
        for (Window traceWin : sprite.getSpriteTrace()) {
            // Windows are compared by identity, not with equals.
            if (replayWindow == traceWin) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies an allow-events mode for a client to a device and its paired device. grabTime
     * becomes the later of the two grab times held by this client. thisSynced means this device's
     * other-grab is the paired device's grab. othersFrozen becomes false when the paired device is
     * grabbed by the client but not frozen, or is not grabbed and carries no other-grab from this
     * client.
     */
    public void allowSome(Client client, TimeStamp time, DeviceInt thisDev, DeviceState newState) {
        boolean thisGrabbed;

        DeviceInt dev;
        boolean thisSynced = false;
        boolean othersFrozen = true;

        thisGrabbed = thisDev.isGrabbedByClient(client);
        TimeStamp grabTime = thisDev.getGrabTime();

        dev = thisDev.getPairedDevice();

        if (dev != null) {
            if (dev.isGrabbedByClient(client)) {
                // compareRelativeTo returns 1 for later here, so the paired device's grab time
                // replaces this one when it is later or when this device is not grabbed.
                if (!thisGrabbed || dev.getGrabTime().compareRelativeTo(grabTime) == 1) {
                    grabTime = dev.getGrabTime();
                }
                if (thisDev.hasOtherGrab() && thisDev.getOther() == dev.getGrab()) {
                    thisSynced = true;
                }
                if (dev.state.ordinal() < DeviceState.FrozenNoEvent.ordinal()) {
                    othersFrozen = false;
                }
            } else {
                if (!clientHasOtherDeviceGrab(client, dev)) {
                    othersFrozen = false;
                }
            }
        }

        // Nothing happens unless this device is grabbed by the client and frozen, or it is synced
        // to the paired device's grab.
        if (!thisGrabbed || thisDev.state.ordinal() < DeviceState.FrozenNoEvent.ordinal()) {
            if (!thisSynced) {
                return;
            }
        }
        // If the client's request is valid, the timestamp
        // can't be in the future, and if it's before the
        // last delivered event, skip out.
        if ((time.compareRelativeTo(currentTime) == 1) || (time.compareRelativeTo(grabTime) == -1)) {
            return;
        }

        // Holds one device, or two when a paired device exists, and the Both modes walk it.
        DeviceInt[] pairedDevices = new DeviceInt[dev == null ? 1 : 2];
        pairedDevices[0] = thisDev;
        if (dev != null) {
            pairedDevices[1] = dev;
        }

        switch (newState) {
            case Thawed: /* Async */
                if (thisGrabbed) {
                    thisDev.state = DeviceState.Thawed;
                }
                if (thisSynced) {
                    thisDev.setOther(null);
                }
                computeFreezes();
                break;

            case FreezeNextEvent: /* Sync */
                // Sync changes nothing unless this client holds the grab, and in that case
                // computeFreezes does not run either.
                if (thisGrabbed) {
                    thisDev.state = DeviceState.FreezeNextEvent;
                    if (thisSynced) {
                        thisDev.setOther(null);
                    }
                    computeFreezes();
                }
                break;

            case ThawedBoth: /* AsyncBoth */
                // Both modes act only when the paired device is also frozen for this client, and
                // otherwise they do nothing.
                if (othersFrozen) {
                    for (DeviceInt dev2 : pairedDevices) {
                        if (dev2.isGrabbedByClient(client)) {
                            dev2.state = DeviceState.Thawed;
                        }
                        if (clientHasOtherDeviceGrab(client, dev2)) {
                            dev2.setOther(null);
                        }
                    }
                    computeFreezes();
                }
                break;

            case FreezeBothNextEvent: /* SyncBoth */
                if (othersFrozen) {
                    for (DeviceInt dev2 : pairedDevices) {
                        if (dev2.isGrabbedByClient(client)) {
                            dev2.state = DeviceState.FreezeBothNextEvent;
                        }
                        if (clientHasOtherDeviceGrab(client, dev2)) {
                            dev2.setOther(null);
                        }
                    }
                    computeFreezes();
                }
                break;

            case NotGrabbed: /* ReplayThis */
                // ReplayThis needs a grab by the client and a device frozen with a held event. Any
                // other state falls through with no effect.
                if ((thisGrabbed) && (thisDev.state == DeviceState.FrozenWithEvent)) {
                    if (thisSynced) {
                        thisDev.setOther(null);
                    }
                    replayDevice = thisDev;
                    replayWindow = thisDev.getGrab().getWindow();
                    thisDev.deactivateGrab();
                    replayDevice = null;
                }
                break;

            case ThawOthers:
                /* Async everything, but first unfreeze others */
                if (othersFrozen) {
                    // Only the paired device is thawed here, and this device keeps its state.
                    if ((dev != null)) {
                        if (dev.isGrabbedByClient(client)) {
                            dev.state = DeviceState.Thawed;
                        }
                        if (clientHasOtherDeviceGrab(client, dev)) {
                            dev.setOther(null);
                        }
                    }
                    computeFreezes();
                }
                break;

            // Other states are ignored without error.
            default:
                break;
        }
    }

    private boolean clientHasOtherDeviceGrab(Client client, DeviceInt dev) {
        // True only when the device holds an other-grab and that grab belongs to the same client
        // index.
        return dev.hasOtherGrab() && client.hasSameClientIndex(dev.getOther());
    }

    /**
     * Freezes the paired device of the device that produced an event. If the paired device was
     * waiting in FreezeBothNextEvent and the same client grabs both devices, it moves to
     * FrozenNoEvent. Otherwise it records the event device's grab as its other-grab, and
     * computeFreezes treats that as a reason to keep it frozen.
     */
    public void freezeOthersOnEvent(DeviceInt eventDevice) {
        DeviceInt device = eventDevice.getPairedDevice();
        if (device != null) {
            device.freezeThaw(true);
            if (device.state == DeviceState.FreezeBothNextEvent &&
                    device.grab != null && eventDevice.grab != null &&
                    device.grab.getClient() == eventDevice.grab.getClient()) {
                device.state = DeviceState.FrozenNoEvent;
            } else {
                device.setOther(eventDevice.getGrab());
            }
        }
    }

    /**
     * Checks an XI2 device id and returns the matching device.
     */
    public static DeviceInt verifyXIv2Device(Client client, int id) throws ErrorException {
        // The range is checked before narrowing to a byte, so 21 is rejected and 20 goes on to the
        // lookup.
        if (id > MAX_DEVICES) {
            throw new ErrorException("device not found", ErrorCode.XI_BadDevice, id);
        }
        return verifyDevice(client, (byte) id);
    }

    /**
     * Looks up the device with the given id, throwing an XI_BadDevice error if it does not exist.
     * The Result is NEVER NULL
     */
    @NotNull
    public static DeviceInt verifyDevice(Client client, byte id) throws ErrorException {
        // The lookup goes through the client's server globals rather than any particular instance,
        // and it searches on devices before off devices.
        DeviceInt dev = client.getXserver().getGlobals().getInputInfo().findDevice(id);
        if (dev == null) {
            throw new ErrorException("device not found", ErrorCode.XI_BadDevice, id);
        }
        return dev; // Never null
    }

    /**
     * Returns the first match found in the on list, then in the off list, or null when the id is
     * absent.
     */
    @Nullable
    public DeviceInt findDevice(byte deviceID) {
        for (DeviceInt device : onDevices) {
            if (device.getId() == deviceID) {
                return device;
            }
        }
        for (DeviceInt device : offDevices) {
            if (device.getId() == deviceID) {
                return device;
            }
        }
        return null;
    }

    public boolean isCoreDevice(byte deviceID) {
        // Both core devices must be registered, because the getters assert that they are.
        return (deviceID == getPointer().id) || (deviceID == getKeyboard().id);
    }

    @Nullable
    public DeviceInt findOffDevice(byte id) {
        for (DeviceInt device : offDevices) {
            if (device.getId() == id) {
                return device;
            }
        }
        return null;
    }

    /**
     * Only devices that are switched on are checked, so grabs on off devices remain in place.
     */
    public void releaseActiveGrabs(Client client) {
        for (DeviceInt dev : onDevices) {
            if (dev.isGrabbedByClient(client)) {
                dev.deactivateGrab();
            }
        }
    }

    /**
     * Does nothing during a replay. During a pointer grab, the grab's cursor wins. If the grab has
     * no cursor and its window is not a parent of the sprite window, the grab window's cursor is
     * used, and otherwise the sprite window's cursor is used.
     */
    public void postNewCursor() {
        assert (sprite != null);

        Window win;
        win = sprite.getWin();

        if (playingEvents) {
            return;
        }
        if (getPointer().isGrabbed()) {
            Grab grab = getPointer().getGrab();
            assert (grab != null);
            if (grab.getCursor() != null) {
                sprite.changeToCursor(grab.getCursor());
                return;
            } else // If the sprite window is not inside the grab window, use the grab window's cursor
            {
                if (!grab.getWindow().isParentOf(sprite.getWin())) {
                    win = grab.getWindow();
                }
            }
        }
        CursorResource cursorResource = win.getCursor();
        assert (cursorResource != null);
        sprite.changeToCursor(cursorResource);
    }

    @Override
    public boolean equals(Object o) {
        // Compares every field except sprite, and hashCode combines the same fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InputInfo that = (InputInfo) o;

        if (numDevices != that.numDevices) return false;
        if (playingEvents != that.playingEvents) return false;
        if (!currentTime.equals(that.currentTime)) return false;
        if (!offDevices.equals(that.offDevices)) return false;
        if (!onDevices.equals(that.onDevices)) return false;
        if (!queuedEvents.equals(that.queuedEvents)) return false;
        if (!idleTimer.equals(that.idleTimer)) return false;
        if (keyboard != null ? !keyboard.equals(that.keyboard) : that.keyboard != null) return false;
        if (pointer != null ? !pointer.equals(that.pointer) : that.pointer != null) return false;
        if (replayDevice != null ? !replayDevice.equals(that.replayDevice) : that.replayDevice != null) return false;
        if (replayTime != null ? !replayTime.equals(that.replayTime) : that.replayTime != null) return false;
        if (replayWindow != null ? !replayWindow.equals(that.replayWindow) : that.replayWindow != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = currentTime.hashCode();
        result = 31 * result + numDevices;
        result = 31 * result + onDevices.hashCode();
        result = 31 * result + offDevices.hashCode();
        result = 31 * result + (keyboard != null ? keyboard.hashCode() : 0);
        result = 31 * result + (pointer != null ? pointer.hashCode() : 0);
        result = 31 * result + queuedEvents.hashCode();
        result = 31 * result + (replayDevice != null ? replayDevice.hashCode() : 0);
        result = 31 * result + (replayWindow != null ? replayWindow.hashCode() : 0);
        result = 31 * result + (playingEvents ? 1 : 0);
        result = 31 * result + (replayTime != null ? replayTime.hashCode() : 0);
        result = 31 * result + idleTimer.hashCode();
        return result;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Relies on default serialization, so every non-transient field, including the idle timer
        // and the sprite, must be of a serializable type.
        out.defaultWriteObject();
    }

    /**
     * Serialization
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
    }

    @NotNull
    public SyncIdleTimer getIdleTimer() {
        return idleTimer;
    }

    public void registerIdleTimeCounter(XServer server) {
        // The current timer is destructed before it is replaced, so a second registration drops
        // the first real timer.
        idleTimer.destruct();
        idleTimer = SyncIdleTimerImpl.factory(server, "IDLETIME");
    }

    public void unregisterIdleTimeCounter() {
        // Reverts to the no-op instance after destructing whatever timer was active.
        idleTimer.destruct();
        idleTimer = SyncIdleTimerNoOp.INSTANCE;
    }
}
