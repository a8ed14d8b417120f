/*
 * Delivers one synthetic key, button or pointer-motion event from a pseudo-request to the server's
 * input devices. Subclasses supply the device id, root window, event template, Swing modifier mask
 * and which core and slave devices to use. runRequest validates the root, sends the event to the
 * named or slave device, and then, unless that device is a floating slave or a master, sends it
 * again through the core device with the same source id. Before each send, mismatches between the
 * Swing mask and the X key and button state can be corrected by queuing synthetic press and
 * release events.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.device.eventprocessor.IEventProcessor;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.ButtonPressEvent;
import com.meldavex.rx.xserver.dix.xevent.ButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyPressEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.dix.xserver.XServerDevices;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XI2DeviceUse;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base request for keyboard and button input since they're both similar.
 * They also share Swing modifier handling, so the common functionality is in here.
 */
public abstract class KeyButtonInputRequest<T extends Enum<T>, E extends RawExtensionRequest<T>>
       extends ExtensionRequest<T, E> {

    // Sentinel value meaning the request carries no Swing modifier state to check.
    public static final int IGNORE_SWING_MODIFIERS = 0xBAAD0000;

    /**
     * Zero selects the core path, where the slave device is used in place of a lookup; any other
     * value is looked up among the server's input devices.
     */
    protected abstract byte getDeviceID();
    protected abstract int getSwingModifiers();
    protected abstract RawWINDOW getRawRootWindow();

    @NotNull
    protected abstract DeviceInt getCoreDevice();

    @Nullable
    protected abstract DeviceInt getSlaveDevice();

    /**
     * Called once per delivery, after the root is validated, because implementations build the
     * event from getRoot(). The implementations shown build a new event on each call, so the slave
     * and core deliveries get separate objects.
     */
    protected abstract KeyButtonPointerEvent getEventTemplate();

    /**
     * Runs only when getSwingModifiers() is not IGNORE_SWING_MODIFIERS, receiving the slave pair
     * or the core pair to match the device being fed.
     */
    protected abstract void checkModifierStates(DeviceInt keyboard, DeviceInt pointer);

    protected final XServer server;
    /**
     * Core and slave devices are read once from the server's device set at construction; the slave
     * pair may be null.
     */
    protected final DeviceInt coreKeyboard;
    protected final DeviceInt corePointer;
    @Nullable
    protected final DeviceInt slaveKeyboard;
    @Nullable
    protected final DeviceInt slavePointer;

    protected final boolean isCoreDevice() { return this.getDeviceID() == 0; }

    /**
     * Set at the start of runRequest; getRoot asserts it, so event templates and synthetic
     * modifier events can only be built after that point.
     */
    private Window root = null;

    @NotNull
    protected Window getRoot() {
        assert(this.root != null);

        return root;
    }

    public KeyButtonInputRequest(Client client, E rawRequest)
    {
        super(client, rawRequest);

        server = client.getXserver();
        XServerDevices serverDevices = server.getServerDevices();

        this.coreKeyboard = serverDevices.coreKeyboard;
        this.corePointer = serverDevices.corePointer;
        this.slaveKeyboard = serverDevices.slaveKeyboard;
        this.slavePointer = serverDevices.slavePointer;
    }

    @Override
    public final void runRequest() throws ErrorException {
        // Validation comes first because every event built below takes its root window from
        // getRoot().
        root = new WINDOW(this, getRawRootWindow()).validate();

        // Stays 0 when no device was found, so the core delivery then uses the core device's own
        // id.
        int sourceID = 0;

        DeviceInt dev;
        if (isCoreDevice()) {
            dev = getSlaveDevice();
        } else {
            // Returns null when no device has this id.
            dev = server.getGlobals().getInputInfo().findDevice(getDeviceID());
        }

        if (dev != null) {
            sourceID = dev.getIntegerID();

            KeyButtonPointerEvent myEvent = getEventTemplate();
            myEvent.setSourceDeviceID(sourceID);

            if (getSwingModifiers() != IGNORE_SWING_MODIFIERS) {
                checkModifierStates(this.slaveKeyboard, this.slavePointer);
            }

            processInputEvent(server, dev, myEvent);
            // A floating slave or a master has been fully handled here; an attached slave falls
            // through, so the same input also reaches the core device, tagged with the slave's id
            // as its source.
            if (dev.getUse() == XI2DeviceUse.FloatingSlave || !dev.getUse().isSlave()) {
                return;
            }
        } else {
            if (!this.isCoreDevice()) {
                logger.warn("DeviceID (" + (this.getDeviceID() & Mask.BYTE_MASK) + ") was not found");
            }
        }

        // Also reached when the device id was unknown, after the warning, or when the core path
        // had no slave device.
        dev = getCoreDevice();
        if (sourceID == 0) {
            sourceID = dev.getIntegerID();
        }

        KeyButtonPointerEvent myEvent = getEventTemplate();
        myEvent.setSourceDeviceID(sourceID);

        if (getSwingModifiers() != IGNORE_SWING_MODIFIERS) {
            checkModifierStates(this.coreKeyboard, this.corePointer);
        }
        processInputEvent(server, dev, myEvent);
    }

    /**
     * button is the button this request already sends, and it is skipped; 0 skips none of buttons
     * 1 to 3. Key corrections go to the keyboard's processor as one batch before button
     * corrections go to the pointer's processor, and each batch is flushed separately.
     */
    protected void verifyAllModifiers(
            int button,
            final DeviceInt pressedKeyboard, final DeviceInt pressedPointer) {
        final KeyClass keyClass = pressedKeyboard.getKey();
        final ButtonClass buttonClass = pressedPointer.getButton();

        List<XEvent> eventsToSend = new ArrayList<XEvent>();

        verifyKeyModifier(ModifierKeyOrButton.Shift, keyClass, eventsToSend);
        verifyKeyModifier(ModifierKeyOrButton.Mod1, keyClass, eventsToSend);
        verifyKeyModifier(ModifierKeyOrButton.Control, keyClass, eventsToSend);
        processInputEvents(server, pressedKeyboard, eventsToSend);
        eventsToSend.clear();

        verifyButtonModifier(1, ModifierKeyOrButton.Button1, button, buttonClass, eventsToSend);
        verifyButtonModifier(2, ModifierKeyOrButton.Button2, button, buttonClass, eventsToSend);
        verifyButtonModifier(3, ModifierKeyOrButton.Button3, button, buttonClass, eventsToSend);

        processInputEvents(server, pressedPointer, eventsToSend);
    }

    /**
     * Acts only when the Swing mask and the X modifier state disagree: a Swing release releases
     * every held key of that modifier, and a Swing press presses one key.
     */
    private void verifyKeyModifier(ModifierKeyOrButton keyModEnum, KeyClass keyClass, List<XEvent> eventsToSend) {
        boolean isDown = keyClass.getState().contains(keyModEnum);
        if (isSwingPressed(keyModEnum) != isDown) {
            if (isSwingReleased(keyModEnum)) {
                releaseModifierKeys(keyModEnum, keyClass, eventsToSend);
            } else {
                pressModifierKey(keyModEnum, keyClass, eventsToSend);
            }
        }
    }

    private void releaseModifierKeys(ModifierKeyOrButton keyModEnum, KeyClass keyClass, List<XEvent> eventsToSend) {
        // The modifier key map holds getMaxKeysPerModifier() slots per modifier, in ordinal order;
        // with 2 keys per modifier, ordinal 3 covers slots 6 and 7. Every slot whose key is
        // currently down gets a release event, so no mapped key stays down.
        int index = keyModEnum.ordinal() * keyClass.getMaxKeysPerModifier();
        for(int i = index; i < index + keyClass.getMaxKeysPerModifier(); i++) {
            KeyCode keyCode = keyClass.getModifierKeyMap()[i];
            if ((keyCode != null) && keyClass.isKeyDown(keyCode.getValue())) {
                eventsToSend.add(new KeyReleaseEvent(
                        (short) keyCode.getValue(),
                        this.getRoot()));
            }
        }
    }

    private void pressModifierKey(ModifierKeyOrButton keyModEnum, KeyClass keyClass, List<XEvent> eventsToSend) {
        // Uses the same slot layout as releaseModifierKeys but presses only the first mapped key
        // found; empty slots are skipped, and nothing is queued if every slot is empty.
        int index = keyModEnum.ordinal() * keyClass.getMaxKeysPerModifier();
        for(int i = index; i < index + keyClass.getMaxKeysPerModifier(); i++) {
            KeyCode keyCode = keyClass.getModifierKeyMap()[i];
            if ((keyCode != null)) {
                eventsToSend.add(new KeyPressEvent(
                        (short) keyCode.getValue(),
                        this.getRoot()));
                break;
            }
        }
    }

    private void verifyButtonModifier(int buttonNum, ModifierKeyOrButton buttonModEnum, int button, ButtonClass buttonClass, List<XEvent> eventsToSend) {
        if (buttonNum == button) {
            // Skip this ModifierKeyOrButton as we are already sending it as part of the KeyButton request.
            return;
        }
        if (isSwingPressed(buttonModEnum) != buttonClass.isButtonDown(buttonNum)) {
            if (isSwingReleased(buttonModEnum)) {
                eventsToSend.add(new ButtonReleaseEvent(
                        (short) buttonNum,
                        this.getRoot()));
            } else {
                eventsToSend.add(new ButtonPressEvent(
                        (short) buttonNum,
                        this.getRoot()));
            }
        }
    }

    private boolean isSwingPressed(ModifierKeyOrButton keyModEnum) {
        return !this.isSwingReleased(keyModEnum);
    }

    /**
     * Tests the matching InputEvent extended DOWN_MASK bit of the Swing mask, with Mod1 mapped to
     * Alt; a clear bit means released. Any other enum value falls through the switch to the
     * exception.
     */
    private boolean isSwingReleased(ModifierKeyOrButton keyModEnum) {
        switch(keyModEnum) {
            case Shift : return (this.getSwingModifiers() & InputEvent.SHIFT_DOWN_MASK) == 0;
            case Control : return (this.getSwingModifiers() & InputEvent.CTRL_DOWN_MASK) == 0;
            case Mod1 : return (this.getSwingModifiers() & InputEvent.ALT_DOWN_MASK) == 0;
            case Button1 : return (this.getSwingModifiers() & InputEvent.BUTTON1_DOWN_MASK) == 0;
            case Button2 : return (this.getSwingModifiers() & InputEvent.BUTTON2_DOWN_MASK) == 0;
            case Button3 : return (this.getSwingModifiers() & InputEvent.BUTTON3_DOWN_MASK) == 0;
        }
        throw new IllegalArgumentException(
                "The supplied ModifierKeyOrButton enum value must correspond to a Swing extended modifier");
    }

    /**
     * The single-event path also resets the device's idle time, which the batch path below does
     * not do; output is flushed only when the processor is not queuing.
     */
    private static void processInputEvent(
            final XServer pServer, final DeviceInt device, final XEvent event) {
        final IEventProcessor processor = device.getInputProc();
        processor.processEvent(event);

        device.resetIdleTime(pServer);

        flushIfNotQueuing(pServer, processor);
    }

    /**
     * An empty list returns without touching the processor or flushing; otherwise all events are
     * processed in order and output is flushed at most once.
     */
    public static void processInputEvents(
            final XServer pServer, final DeviceInt device, final List<XEvent> events) {
        if (!events.isEmpty()) {
            final IEventProcessor processor = device.getInputProc();
            for (final XEvent event : events) {
                processor.processEvent(event);
            }
            flushIfNotQueuing(pServer, processor);
        }
    }

    /**
     * Flushes the output of every client, not only the requesting one, whenever the processor
     * reports that it is not queuing.
     */
    public static void flushIfNotQueuing(final XServer pServer, final IEventProcessor processor) {
        if (processor.isNotQueuingProcessor()) {
            pServer.getClientManager().flushAllOutput();
        }
    }
}
