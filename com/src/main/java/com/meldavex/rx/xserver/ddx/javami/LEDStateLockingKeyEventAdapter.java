package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.device.keymaps.IKeymap;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps a locking key (like Caps Lock, Scroll Lock or Num Lock) in step with the keysyms the keymap produces.
 *<p>
 * When a key release shows that the locking state and the produced keysym disagree, a press-release of the locking key
 * is synthesized with a {@link Robot}; the synthesized press and release are not forwarded.
 */
public class LEDStateLockingKeyEventAdapter extends KeyboardEventHandler {
    private static final Logger logger = LogManager.getLogger();



    @NotNull
    private final XKeySym lockingKeysym;

    @NotNull
    private final VirtualKey lockingKey;

    @NotNull
    private final IKeymap keymap;

    // in headless systems, this will be null
    private Robot robot;

    /**
     * Set just before the Robot press and release so their echoed events are swallowed. Each flag
     * is cleared by the first matching event, so exactly one press and one release are dropped.
     */
    private boolean ignoreNextLockingKeyEventPress;
    private boolean ignoreNextLockingKeyEventRelease;

    /**
     * @param lockingKeysym the keysym of the locking key
     * @param lockingKey the virtual key of the locking key
     * @param keymap the keymap used to look up keysyms
     * @param rawEventHandler the handler that receives the forwarded events
     */
    public LEDStateLockingKeyEventAdapter(@NotNull final XKeySym lockingKeysym,
                                          @NotNull final VirtualKey lockingKey, @NotNull final IKeymap keymap, @NotNull IRawKeyboardEventHandler rawEventHandler) {
        super(rawEventHandler);
        this.lockingKeysym = lockingKeysym;
        this.lockingKey = lockingKey;
        this.keymap = keymap;

        // A Robot needs a display. When headless, or when creating it throws AWTException (which
        // is only logged), robot stays null and locking keys are never synthesized.
        try {
            if (!GraphicsEnvironment.isHeadless()) {
                robot = new Robot();
            }
        } catch (final AWTException e) {
            logger.warn("could not create Robot");
        }
    }

    @Override
    public synchronized void handleKeyEvent(@NotNull final KeyEvent keyEvent, @NotNull final RawKeyEventGenerator keyEventGenerator) {
        // Looked up for every event, but only releases use it. It is null when the keymap has no
        // key code or keysym for the event, and then no correction is made.
        final XKeySym keySym = lookupKeySym(keyEvent);
        switch (keyEvent.getID()) {
            case KeyEvent.KEY_PRESSED:
                if (keyEvent.getKeyCode() == lockingKey.getCode() && ignoreNextLockingKeyEventPress){
                    ignoreNextLockingKeyEventPress = false;
                    return;                     // ignore press
                }
                break;
            case KeyEvent.KEY_RELEASED:
                // On release of the locking key itself, a keysym other than the locking keysym
                // means the lock state is out of step, so it is toggled.
                if (keyEvent.getKeyCode() == lockingKey.getCode()) {
                    if (ignoreNextLockingKeyEventRelease) {
                        ignoreNextLockingKeyEventRelease = false;
                        return;                 // ignore release
                    }
                    if (keySym != null) {
                        if (!keySym.equals(lockingKeysym)) {
                            synthesizeLockingKey();
                        }
                    }
                } else {
                    // On release of any other key that the keymap maps to the locking keysym, the
                    // lock state is also toggled.
                    if (keySym != null) {
                        if (keySym.equals(lockingKeysym)) {
                            synthesizeLockingKey();
                        }
                    }
                }
                break;
        default:

        }

        // The release that caused a toggle is still forwarded. Only the synthesized pair is
        // dropped above.
        super.handleKeyEvent(keyEvent, keyEventGenerator);
    }

    private synchronized XKeySym lookupKeySym(final KeyEvent keyEvent) {
        final KeyCode keyCode;
        XKeySym keySymValue = null;
        keyCode = keymap.lookupVirtualKey(new VirtualKeyAndLocation(keyEvent));
        if (keyCode != null) {
            final KeySym keysym = keymap.getKeySyms().determineKeySym(keyCode, keyEvent.getModifiersEx());
            if (keysym != null) {
                keySymValue = keysym.getValue();
            }
        }
        return keySymValue;
    }

    /**
     * Does nothing without a Robot. The flags are set before the press so they are already in
     * place when the echoes arrive, and the echoes cannot be handled while this monitor is held.
     */
    private synchronized void synthesizeLockingKey() {
        if (robot != null) {
            ignoreNextLockingKeyEventPress = true;
            ignoreNextLockingKeyEventRelease = true;

            robot.keyPress(lockingKey.getCode());
            robot.keyRelease(lockingKey.getCode());
        }
    }

    @Override
    public synchronized void reset(@NotNull final WindowEvent e, @NotNull final RawKeyEventGenerator keyEventGenerator) {
        // Clears both flags so an echo that never arrived cannot swallow a later real locking-key
        // event.
        ignoreNextLockingKeyEventPress = false;
        ignoreNextLockingKeyEventRelease = false;
        super.reset(e, keyEventGenerator);
    }
}
