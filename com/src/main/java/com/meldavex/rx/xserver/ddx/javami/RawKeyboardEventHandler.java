package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.xmanager.model.keyboard.ModifierType;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.device.keymaps.IKeymap;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyboardShortcut;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The raw keyboard event handler has responsibility for converting Java AWT
 * key events into X key events.
 * This class recognizes Java AWT key events and looks up the corresponding
 * X keycode if there is one.
 * For a key down event, the X key press event is generated with the X keycode
 * and the Java modifier state.
 * It keeps track of pressed keys so that on key up the matching X key release
 * event can be generated with the X keycode and the Java modifier state.
 * Typed characters without a mapped keycode are handed to the local IME data collector.
 */

public class RawKeyboardEventHandler implements IRawKeyboardEventHandler {
    private static final Logger logger = LogManager.getLogger();

    @NotNull private static final String HANDLE_KEY_PRESSED_EVENT  = "handleKeyPressedEvent: ";
    @NotNull private static final String HANDLE_KEY_TYPED_EVENT    = "handleKeyTypedEvent:   ";
    @NotNull private static final String HANDLE_KEY_RELEASED_EVENT = "handleKeyReleasedEvent:";

    @NotNull private final IKeymap keymap;
    @NotNull private final List<PressedKey> pressedKeys;
    private VirtualKeyAndLocation pressedMacroKey;
    @NotNull private final ModifierStateManager modifierStateManager;
    private           KeyboardDevice keyboardDevice; // set after construction
    @NotNull private final IPlatformKeyHandler platformHandler;

    @NotNull private BackspaceSendsType backspaceSends;
    private          boolean            logging;
    private final    LocalImeDataCollector localImeDataCollector;
    private KeyEvent keyevent;    //the last key press that finalized an IME string
    private RawKeyEventGenerator keyeventgenerator; //the key event generator used with that key press
    
    /**
     * Store information about a key when it is first pressed.
     */
    private class PressedKey {
        @NotNull private final KeyEvent pressedEvent;
        @NotNull private final KeyCode pressedXKeyCode;
        @Nullable private final KeySym keysym;
        @Nullable private KeyEvent typedEvent;
        private final boolean expectKeyTypedEvent;

        private PressedKey( @NotNull KeyEvent pressedEvent, @NotNull KeyCode pressedXKeyCode, boolean expectKeyTypedEvent ) {
            this.pressedEvent = pressedEvent;
            this.pressedXKeyCode = pressedXKeyCode;
            this.expectKeyTypedEvent = expectKeyTypedEvent;
            // The keysym is fixed at press time from the press modifiers, not from the modifiers
            // at release.
            keysym = keymap.getKeySyms().determineKeySym( pressedXKeyCode, pressedEvent.getModifiersEx() );
            typedEvent = null;
        }
    }

    public RawKeyboardEventHandler( @NotNull IKeymap keymap, LocalImeDataCollector localImeDataCollector ) {
        this.keymap = keymap;
        keyboardDevice = null; // set after construction
        // A linked list suits removal through the iterator on release and the read of the last
        // entry on press.
        pressedKeys = new LinkedList<>();
        pressedMacroKey = null;
        modifierStateManager =  new ModifierStateManager( keymap );

        backspaceSends = BackspaceSendsType.Backspace;
        logging = false;
        this.platformHandler = new NullPlatformKeyHandler();

        this.localImeDataCollector = localImeDataCollector;
        // Registration is done last so the collector receives a handler whose fields are all set.
        localImeDataCollector.setKeyboardEventHandler( this );
    }

    /**
     * Does nothing; previously pressed keys are not flushed.
     * @param e
     *   triggering event
     * @param keyEventGenerator
     *   processes raw keyboard events, also mouse events for end of composition
     */
    @Override
    public void reset( @NotNull WindowEvent e, @NotNull RawKeyEventGenerator keyEventGenerator ) {
    }

    /**
     * Does nothing; pressed keys are kept and no release events are generated.
     *
     * @param keyEventGenerator
     *   processes raw keyboard events, also mouse events for end of composition
     */
    @Override
    public void flushForMouseEvent( @NotNull RawKeyEventGenerator keyEventGenerator ) {
    }

    /**
     * This is package visible so the number of keys still waiting for release can be checked.
     */
    int getPressedKeySize() {
        return pressedKeys.size();
    }

    public void generateArtificialKeyPressEvent() {
        // Nothing happens until one finalizing press has been stored. Replaying the same event can
        // hit the repeat check and send another press without adding an entry.
        if(keyevent != null && keyeventgenerator != null)
            handleKeyPressEvent(keyevent, keyeventgenerator);
    }


    /**
     * Process key changes from our AWT window and convert them to keyboard events to transmit to the X client.
     * @param keyEvent
     *   the event to process
     * @param keyEventGenerator
     *   processes raw keyboard events, also mouse events for end of composition
     */
    @Override
    public void handleKeyEvent( @NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator ) {
        // The modifiers are updated before dispatch, so shortcut matching and the handlers below
        // see this event's modifiers.
        modifierStateManager.setCurrentModifiers( keyEvent.getModifiersEx() );
        switch( keyEvent.getID() ) {
            case KeyEvent.KEY_TYPED:    // 400
                // Typed events are ignored while a keyboard shortcut key is held down.
                if( pressedMacroKey == null ) {
                    handleKeyTypedEvent( keyEvent, keyEventGenerator );
                }
                break;

            case KeyEvent.KEY_PRESSED:    // 401
                KeyboardShortcut macro = getKeyboardShortcutForKeyEvent(keyEvent);
                if (macro != null) {
                    handleKeyboardShortcut( macro, keyEvent, keyEventGenerator );
                } else  if (localImeDataCollector.isConfiguredForIme() && keymap.finalizesImeString( keyEvent )){
                    // remember the event so that generateArtificialKeyPressEvent can repeat it
                    handleKeyPressEvent(keyEvent, keyEventGenerator);
                    // The stored event and generator stay until the next finalizing press replaces
                    // them.
                    keyevent = keyEvent;
                    keyeventgenerator = keyEventGenerator;
                }
                else {
                	// Any ordinary key press clears the finalized flag that a recognized typed key
                	// sets.
                	localImeDataCollector.clearImeStringFinalized();
                	handleKeyPressEvent(keyEvent, keyEventGenerator);
                }
                
                break;

            case KeyEvent.KEY_RELEASED:  // 402
                // pressed macro keys are not added to the pressed key queue.
                if( pressedMacroKey != null && pressedMacroKey.equals( new VirtualKeyAndLocation( keyEvent ) ) ) {
                    // the release of the keyboard shortcut key is consumed here
                    pressedMacroKey = null;
                } else {
                    handleKeyReleasedEvent( keyEvent, keyEventGenerator );
                }
                break;
        }
    }

    /**
     * Check each keyboard shortcut for a match.
     * The shift and alt states of the event must match those of the shortcut exactly.
     */
    private KeyboardShortcut getKeyboardShortcutForKeyEvent( KeyEvent keyEvent ) {
        for (KeyboardShortcut macro : keymap.getKeyboardShortcuts()) {
            // The first matching shortcut in keymap order wins. Control is not compared, so a
            // shortcut matches with control up or down.
            if (
                macro.getVirtualKeyAndLocation().equals( new VirtualKeyAndLocation( keyEvent) ) &&
                (((modifierStateManager.getCurrentModifiers() & KeyEvent.SHIFT_DOWN_MASK) != 0) == macro.isShiftPressed()) &&
                (((modifierStateManager.getCurrentModifiers() & KeyEvent.ALT_DOWN_MASK) != 0) == macro.isAltPressed())
            ) {
                return macro;
            }
        }
        return null;
    }

    /**
     * A keyboard shortcut requires detecting one key combination and causing another. Once that
     * happens the original key combination stays in effect until its released.
     * Therefore the X client will see modifier state changes that were not caused by the keys typed
     * into the AWT window.
     *
     * @param shortcut
     *     details of the keyboard shortcut to generate
     * @param keyEvent
     *            the current key event from the AWT window
     * @param keyEventGenerator
     *            processes raw keyboard events, also mouse events for end of composition
     */
    private void handleKeyboardShortcut(KeyboardShortcut shortcut, KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator) {
        // Save the current logical state so that it can be re-asserted after the shortcut is sent.
        modifierStateManager.saveLogicalModifierState();

        // If the shortcut uses the alt key then release alt before sending the key symbols.
        if (shortcut.isAltPressed()) {
            // For example, with SHIFT_DOWN_MASK | ALT_DOWN_MASK held, the desired state keeps only
            // SHIFT_DOWN_MASK.
            final int desiredState = modifierStateManager.getCurrentModifiers() & ~KeyEvent.ALT_DOWN_MASK;
            modifierStateManager.testToRelease( desiredState, KeyEvent.ALT_DOWN_MASK, ModifierType.ALT.ordinal(), keyEventGenerator );
        }

        for (XKeySym xKeySym : shortcut.getxKeySymList()) {
            final KeySym keysym = new KeySym(xKeySym);
            final Integer keycodeCount = keymap.getKeyCodeForKeySym(keysym);

            // generate the macro here
            handleRecognizedKeyTypedEvents(keyEvent, keysym, keycodeCount, keyEventGenerator);
        }

        // re-assert original modifier state
        modifierStateManager.restoreLogicalModifierState( keyEventGenerator );

        // save key information for key up
        pressedMacroKey = new VirtualKeyAndLocation( keyEvent );
    }

    /**
     * A key down has come in. If the key maps to an X keycode then the key press is sent
     * and the key is recorded so that its release can be matched later.
     * Otherwise the key is left for the KEY_TYPED event.
     *
     * @param keyEvent
     *            the current key event from the AWT window
     * @param keyEventGenerator
     *            processes raw keyboard events, also mouse events for end of composition
     */
    private void handleKeyPressEvent( @NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator ) {
        // Ignored presses send nothing and record nothing, so their release will find no match.
        if( keymap.ignoreKeyPressOrRelease( keyEvent, localImeDataCollector.isConfiguredForIme(), localImeDataCollector.isEatImeCommitEnterKey() ) ) {
            if( logging ) {
                logger.info( HANDLE_KEY_PRESSED_EVENT + keyEventToString( keyEvent ) + "; ignored, waiting for KEY_TYPED event" );
            }
            return;
        }
        // Is this key in the translation table?
        final KeyCode xKeyCode = translate( keyEvent );

        if( logging ) {
            logger.info( HANDLE_KEY_PRESSED_EVENT + keyEventToString( keyEvent ) + ", " + xKeyCode );
        }

        if( !pressedKeys.isEmpty() ) {
            final PressedKey pressedKey = pressedKeys.get( pressedKeys.size() - 1 );
            // The same key code, location and modifiers as the newest pressed key, with no release
            // in between, counts as a repeat. Another press is sent but no new entry is added, so
            // the single release still finds one match.
            if( pressedKey.pressedEvent.getKeyCode() == keyEvent.getKeyCode() && pressedKey.pressedEvent.getKeyLocation() == keyEvent.getKeyLocation() && pressedKey.pressedEvent.getModifiersEx() == keyEvent.getModifiersEx() ) {
                // The last pressed key is pressed again without a release in between.
                pressedKey.typedEvent = null;
                if( keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE && backspaceSends == BackspaceSendsType.ControlH ) {
                    // false here because the first press already recorded an entry for this
                    // backspace.
                    generateCtrlH( keyEvent, false, keyEventGenerator );
                } else {
                    modifierStateManager.updateModifierState( xKeyCode, true );
                    keyEventGenerator.generateRawKeyPressEvent( xKeyCode, keyEvent.getModifiersEx() );
                }
                return;
            }
        }

        // An unmapped key with a defined key code records nothing and is left to its KEY_TYPED
        // event.
        if( xKeyCode == null && keyEvent.getKeyCode() != KeyEvent.VK_UNDEFINED ) {
            // no keycode mapped, wait for the KEY_TYPED event
            return;
        }

        if( keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE && backspaceSends == BackspaceSendsType.ControlH ) {
            // Control-h is pressed and released at once. The recorded entry is only there so the
            // later KEY_TYPED and KEY_RELEASED are absorbed.
            generateCtrlH( keyEvent, true, keyEventGenerator );
        } else if( xKeyCode != null ) {
            final PressedKey pressedKey = createPressedKeyAndSendKeyPressEvent( keyEvent, xKeyCode, VirtualKey.isKeyTypedEventExpected( keyEvent ), keyEventGenerator );

            platformHandler.postPressActions( pressedKey );
        }
    }

    /**
     * @param keyEvent
     *   the key press event
     * @param xKeyCode
     *   key code that identifies the key
     * @param expectKeyTypedEvent
     *   will a key type event be received later?
     * @param keyEventGenerator
     *   processes raw keyboard events, also mouse events for end of composition
     * @return
     *   the new pressed key
     */
    @SuppressWarnings( "UnusedReturnValue" )
    @NotNull private PressedKey createPressedKeyAndSendKeyPressEvent( @NotNull KeyEvent keyEvent, @NotNull KeyCode xKeyCode, boolean expectKeyTypedEvent, @NotNull RawKeyEventGenerator keyEventGenerator ) {
        final PressedKey pressedKey = createPressedKey( keyEvent, xKeyCode, expectKeyTypedEvent );

        keyEventGenerator.generateRawKeyPressEvent( xKeyCode, keyEvent.getModifiersEx() );

        return pressedKey;
    }


    /**
     * @param keyEvent
     *   the key press event
     * @param xKeyCode
     *   key code that identifies the key
     * @param expectKeyTypedEvent
     *   will a key type event be received later?
     * @return
     *   the new pressed key
     */
    private PressedKey createPressedKey( @NotNull KeyEvent keyEvent, @NotNull KeyCode xKeyCode, boolean expectKeyTypedEvent ) {

        // this key is now pressed
        final PressedKey pressedKey = new PressedKey( keyEvent, xKeyCode, expectKeyTypedEvent );
        pressedKeys.add( pressedKey );

        // update the modifier state for the pressed key
        modifierStateManager.updateModifierState( xKeyCode, true );
        return pressedKey;
    }

    /**
     * Generate ^H.
     *
     * @param keyEvent the event that caused the ^H operation
     * @param createPressedKeyEntry if true then add entry to pressed keys array
     * @param keyEventGenerator
     *   processes raw keyboard events, also mouse events for end of composition
     */
    private void generateCtrlH( @NotNull KeyEvent keyEvent, boolean createPressedKeyEntry, @NotNull RawKeyEventGenerator keyEventGenerator ) {
        final Integer keyCodeForKeySym = keymap.getKeySyms().getKeyCodeForKeySym( new KeySym( XKeySym.XK_h ) );

        if( keyCodeForKeySym != null ) {
            final KeyCode result = new KeyCode( keyCodeForKeySym );
            // Saving before and restoring after keeps the control press used for ^H from leaking
            // into the logical modifier state.
            modifierStateManager.saveLogicalModifierState();
            generateModifiedKey( keyEvent, result, KeyEvent.CTRL_DOWN_MASK, true, keyEventGenerator );
            if( createPressedKeyEntry ) {
                // expectKeyTypedEvent is true so the backspace's KEY_TYPED attaches to this entry
                // and is not sent again as a character.
                createPressedKey( keyEvent, result, true );
            }
            modifierStateManager.restoreLogicalModifierState( keyEventGenerator );
        } else {
            // Nothing is sent or recorded here, so the matching release finds no entry.
            logger.warn( "cannot generate control-h because XK_h is not in keymap" );
        }
    }

    private KeyCode translate( @NotNull KeyEvent javaEvent ) {
        return keymap.lookupVirtualKey( new VirtualKeyAndLocation( javaEvent ) );
    }

    /**
     * Send a press and release of a key with the desired modifier state.
     * The logical modifier state is only altered if it differs from the state of the key event.
     * With caps lock on, the shift state is reversed for letters.
     *
     * @param keyEvent each call to generateModifiedKey must pass the same key event for this parameter
     * @param keyCode the key to push to the X client
     * @param desiredState the default modifier state to use
     * @param controlKeyOnly controlled release of control only
     * @param keyEventGenerator
     *   processes raw keyboard events, also mouse events for end of composition
     */
    private void generateModifiedKey( @NotNull KeyEvent keyEvent, @NotNull KeyCode keyCode, int desiredState, boolean controlKeyOnly, @NotNull RawKeyEventGenerator keyEventGenerator ) {
        // setKeyboardDevice must be called before any typed key, shortcut or control-h is handled.
        // With assertions off, a null device fails at the caps lock query.
        assert keyboardDevice != null;

        final boolean capsLockon = keyboardDevice.isCapsLockOn();

        if( capsLockon && Character.isLetter( keyEvent.getKeyChar() ) ) {
            // With caps lock on, a letter flips the shift bit. A letter found in column 1 (shift)
            // is sent without shift, and one found in column 0 is sent with shift.
            desiredState ^= KeyEvent.SHIFT_DOWN_MASK;
        }

        // The logical modifiers are changed only when the wanted state differs from the event's
        // own state, so no extra modifier presses or releases are sent when they already agree.
        if( desiredState != keyEvent.getModifiersEx() ) {
            modifierStateManager.alterLogicalModifierState( desiredState, controlKeyOnly, keyEventGenerator );
        }

        // marker value passed instead of the AWT event modifiers
        keyEventGenerator.generateRawKeyPressEvent( keyCode, 0xBAAD0000 );
        // The press and release are sent as a pair, so keys sent this way never get an entry that
        // waits for a later release.
        keyEventGenerator.generateRawKeyReleaseEvent( keyCode, 0xBAAD0000 );
    }

    /**
     * If we got a typed event we were waiting on then send it along,
     * otherwise its something which does not have a simple keysym associated with it.
     *
     * @param keyEvent
     *            the current key event from the AWT window
     * @param keyEventGenerator
     *            processes raw keyboard events, also mouse events for end of composition
     */

    private void handleKeyTypedEvent( @NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator ) {
        // Characters collected for IME take priority over matching them to pressed keys.
        if (localImeDataCollector.addCharacterIfCollecting( keyEvent.getKeyChar() )) {
            return;
       
        }
        // Hook into the previous key down event and process it.
        if( handlePreviouslyPressedKey( keyEvent ) ) {
            return;
        }

        final XKeySym xKeySym = XKeySym.getByChar( keyEvent.getKeyChar() );
        if( xKeySym != null ) {
            final KeySym keysym = new KeySym(  xKeySym );
            final Integer keycodeCount = keymap.getKeyCodeForKeySym( keysym );
            // A keycode of 0 skips the keymap lookup and goes straight to pasting the character.
            if( keycodeCount != 0 ) {
                // The finally block restores the logical modifiers on the early return and on any
                // exception.
                try {
                    modifierStateManager.saveLogicalModifierState();
                    if( handleRecognizedKeyTypedEvents( keyEvent, keysym, keycodeCount, keyEventGenerator ) ) {
                        return;
                    }
                } finally {
                    modifierStateManager.restoreLogicalModifierState( keyEventGenerator );
                }
            }
            if( logging ) {
                logger.info( HANDLE_KEY_TYPED_EVENT + keyEventToString( keyEvent ) + ", maps to " + keysym + " but keysym not in keymap" );
            }
        }
        // otherwise just paste it as it comes in
        localImeDataCollector.addCharacter( keyEvent.getKeyChar() );
        if( logging ) {
            logger.info( HANDLE_KEY_TYPED_EVENT + keyEventToString( keyEvent ) + ": paste to client" );
        }
    }

    /**
     * Associate this key event with the first pressed key that expects a typed event and has none yet.
     * @param keyEvent
     *   the key event to add
     * @return
     *   true if it was handled, if it was expected
     */
    private boolean handlePreviouslyPressedKey( @NotNull KeyEvent keyEvent ) {
        for( final PressedKey pressedKey : pressedKeys ) {
            // The first entry in press order that expects a typed event and has none yet is taken,
            // so typed events pair with presses in the order the presses arrived.
            if( pressedKey.typedEvent == null && pressedKey.expectKeyTypedEvent ) {
                // associate this key with the pressed key
                pressedKey.typedEvent = keyEvent;
                if( logging ) {
                    logger.info( HANDLE_KEY_TYPED_EVENT + keyEventToString( keyEvent ) + ", associate with KeyPress " + pressedKey.pressedXKeyCode );
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Handle a typed event for a keysym.
     * @param keyEvent
     *   the current key event from the AWT window
     * @param keysym
     *   key symbol detected for this keyboard event
     * @param keycodeCount
     *   key code detected for this keyboard event
     * @param keyEventGenerator
     *   processes raw keyboard events, also mouse events for end of composition
     * @return
     *   true if the keysym was found on the keycode and the key was sent
     */
    private boolean handleRecognizedKeyTypedEvents( @NotNull KeyEvent keyEvent, KeySym keysym, Integer keycodeCount, @NotNull RawKeyEventGenerator keyEventGenerator ) {
        // Query the keysyms attached to this keycode for one which matches.
        final int keysymsPerKeycode = keymap.getKeySyms().getKeysymsPerKeycode();
        for( int i = 0; i < keysymsPerKeycode; i++ ) {
            if( KeySym.isSame( keymap.getKeySyms().getMapEntry( keycodeCount, i ), keysym ) ) {
                // The keysym column selects the shift and alt graph modifiers.
                final KeyCode biasedKeyCode = new KeyCode( keycodeCount );
                // Modifier state is built only from the column, not from the modifiers of the
                // original event.
                int modifiers = 0;
                // Column 1 adds shift and column 2 adds alt graph, so column 3 sends both and
                // column 0 sends neither. With four keysyms per keycode, a match in column 3 sends
                // SHIFT_DOWN_MASK | ALT_GRAPH_DOWN_MASK.
                modifiers |= ( i & 1 ) == 1 ? KeyEvent.SHIFT_DOWN_MASK : 0;
                modifiers |= ( i & 2 ) == 2 ? KeyEvent.ALT_GRAPH_DOWN_MASK : 0;
                generateModifiedKey( keyEvent, biasedKeyCode, modifiers, false, keyEventGenerator );

                if( logging ) {
                    logger.info( HANDLE_KEY_TYPED_EVENT + keyEventToString( keyEvent ) + ", mapped to " + keycodeCount + " (" + keysym + ")" );
                }

                localImeDataCollector.setImeStringFinalized();
                return true;
            }
        }
        return false;
    }

    /**
     * Key released.
     * Find the matching pressed key, send its release and remove it from the pressed keys.
     *
     * @param keyEvent
     *            the current key event from the AWT window
     * @param keyEventGenerator
     *            processes raw keyboard events, also mouse events for end of composition
     */
    private void handleKeyReleasedEvent( @NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator ) {
        platformHandler.preReleaseActions( keyEvent );

        final ListIterator<PressedKey> iterator = pressedKeys.listIterator();
        while( iterator.hasNext() ) {
            final PressedKey pressedKey = iterator.next();

            // Release is matched on key code and location only, so a modifier change between press
            // and release still matches. The earliest matching entry is taken.
            if( pressedKey.pressedEvent.getKeyCode() == keyEvent.getKeyCode() && pressedKey.pressedEvent.getKeyLocation() == keyEvent.getKeyLocation() ) {

                // A backspace sent as control-h has already been released.
                if( pressedKey.pressedEvent.getKeyCode() != KeyEvent.VK_BACK_SPACE || backspaceSends != BackspaceSendsType.ControlH ) {
                    handleKeyReleased( pressedKey, keyEvent.getModifiersEx(), keyEventGenerator );
                }
                // The entry is removed even when no release is sent, so the pressed key list does
                // not grow.
                iterator.remove();

                if( logging ) {
                    logger.info( HANDLE_KEY_RELEASED_EVENT + keyEventToString( keyEvent ) + ", matched " + keyEventToString( pressedKey.pressedEvent ) );
                }
                return;
            }
        }
        if( logging ) {
            logger.info( HANDLE_KEY_RELEASED_EVENT
                    + keyEventToString( keyEvent )
                    + (
                            keymap.ignoreKeyPressOrRelease( keyEvent, localImeDataCollector.isConfiguredForIme(), localImeDataCollector.isEatImeCommitEnterKey() )
                            ?
                            ", ignored, used KEY_TYPED event"
                            :
                            ", did not match previous KeyPress event"
                    ) );
        }
    }

    /**
     * Indicate that a key has been released.
     *
     * @param pressedKey
     *   the pressed key to release
     * @param releaseModifiers
     *   keyboard modifier bit mask
     * @param keyEventGenerator
     *   processes raw keyboard events, also mouse events for end of composition
     */
    private void handleKeyReleased( @NotNull PressedKey pressedKey, int releaseModifiers, @NotNull RawKeyEventGenerator keyEventGenerator ) {
        modifierStateManager.updateModifierState( pressedKey.pressedXKeyCode, false );

        // Send the key up.
        keyEventGenerator.generateRawKeyReleaseEvent( pressedKey.pressedXKeyCode, releaseModifiers );
    }

    /**
     * @param keyEvent
     *      key event, for reporting
     * @return a string describing the key event, used for logging.
     */
    private String keyEventToString( @NotNull KeyEvent keyEvent ) {
        final String rawString = keyEvent.toString();
        // This relies on the AWT event string containing '['. Without it, indexOf returns -1 and
        // substring throws.
        return rawString.substring( rawString.indexOf( '[' ) ) + " ModifiersEx=" + keyEvent.getModifiersEx();
    }

    @Override public void setBackspaceSends( @NotNull BackspaceSendsType backspaceSends ) {
        this.backspaceSends = backspaceSends;
    }

    @Override public void setLogging( boolean logging ) {
        this.logging = logging;
    }

    @Override
    @NotNull public BackspaceSendsType getBackspaceSends() {
        return backspaceSends;
    }

    @Override public boolean isLogging() {
        return logging;
    }

    @Override public void setKeyboardDevice( KeyboardDevice keyboardDevice ) {
        this.keyboardDevice = keyboardDevice;
    }


    /**
     * Platform-specific actions that must be taken around key press/release processing.
     */
    private interface IPlatformKeyHandler {
        /** Perform actions after a key has been pressed, down is sent. */
        void postPressActions( PressedKey pressedKey );

        /** Perform actions before key release, up is not yet sent. */
        void preReleaseActions( KeyEvent event );
    }

    private static class NullPlatformKeyHandler implements IPlatformKeyHandler {

        @Override
        public void postPressActions( PressedKey pressedKey ) {
        }

        @Override
        public void preReleaseActions( KeyEvent event ) {
        }
    }
}
