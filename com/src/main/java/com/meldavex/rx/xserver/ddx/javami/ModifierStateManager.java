package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xmanager.model.keyboard.ModifierType;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.device.keymaps.IKeymap;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Manages the state of the modifier keys as part of an {@link XServerKeyboardManager}. This class allows us to
 * generate modifier keys in a logical fashion (e.g. avoiding problems with SHIFT/MODE_SWITCH/CONTROL as they relate to
 * a typed {@link KeyEvent}), or restore the logical modifier state to what it was before we started our series of
 * generations.
 *
 */
public class ModifierStateManager
{
    /**
     * The keymap we're managing modifier state for.
     */
    @NotNull
    private final IKeymap keymap;

    /**
     * Current state of the modifier keys.
     */
    @NotNull
    private final boolean[] modifierState;

    /**
     * Used to save the state of the modifier keys while we do our manipulations.
     */
    private boolean[] originalModifierState;

    /**
     * Xserver style state of the modifiers (e.g. MASK_META). This is the current state of the
     * modifiers as the Xserver knows them; as we impact the logical state of the modifier keys, this will change.
     */
    private int currentModifiers;


    /**
     * Constructor for the modifier manager.
     *
     * @param keymap Keymap we're managing the modifier state for.
     */
    public ModifierStateManager(@NotNull final IKeymap keymap) {
        this.keymap                = keymap;
        // One flag per slot of the keymap's modifier key map. Index x in this array and in
        // originalModifierState always refers to keymap.getModifier(x).
        modifierState         = new boolean[keymap.getModifierKeyMap().length];
        originalModifierState = null;
    }

    /**
     * Gets the xserver style state of the modifiers (e.g. MASK_META).
     * @return Modifiers in xserver style.
     */
    public int getCurrentModifiers()
    {
        return currentModifiers;
    }


    /**
     * Changes only the mask. No key events are generated and modifierState is left as it is.
     */
    public void setCurrentModifiers(int currentModifiers) {
        this.currentModifiers = currentModifiers;
    }

    /**
     * This causes the logical state of the modifiers to be saved. It's used in case the caller wants to get
     * down to a logical modifier state where the MODE_SWITCH, CONTROL, and SHIFT keys are all released.
     */
    public void saveLogicalModifierState() {
        // Save and restore cannot nest. A second save before restoreLogicalModifierState() clears
        // the snapshot throws.
        if (originalModifierState != null)
            throw new RuntimeException("saveLogicalModifierState() called without performing previous restore");

        // This is a copy, so later presses and releases that update modifierState do not alter the
        // snapshot.
        originalModifierState = Arrays.copyOf(modifierState, modifierState.length);
    }

    /**
     * Makes sure that the modifiers are in the appropriate state for a key that is requiring one or more of them
     * to be released.
     *
     * @param desiredState      State we desire the modifiers to be in.
     * @param controlKeyOnly    Is this hotkey only the control key?
     * @param keyEventGenerator Device to create key events.
     */
    public void alterLogicalModifierState(final int desiredState, final boolean controlKeyOnly,
                                          @NotNull final RawKeyEventGenerator keyEventGenerator) {
        // Each bit is released before it is pressed. For a given bit only one of the two calls can
        // act, because testToRelease clears the bit in currentModifiers whenever it acts.
        if (controlKeyOnly) {
            testToRelease(desiredState, 128, ModifierType.CONTROL.ordinal(), keyEventGenerator);
            testToPress(desiredState, 128, ModifierType.CONTROL.ordinal(), keyEventGenerator);
        } else {
            // MODE_SWITCH is released first and pressed last, so any SHIFT change happens between
            // those two steps.
            testToRelease(desiredState, 8192, ModifierType.MODE_SWITCH.ordinal(),
                          keyEventGenerator);

            testToRelease(desiredState, 64, ModifierType.SHIFT.ordinal(), keyEventGenerator);
            testToPress(desiredState, 64, ModifierType.SHIFT.ordinal(), keyEventGenerator);

            testToPress(desiredState, 8192, ModifierType.MODE_SWITCH.ordinal(),
                        keyEventGenerator);
        }
    }

    /**
     * Restores the modifiers to the logical state that they were saved from by
     * saveLogicalModifierState().
     *
     * @param keyEventGenerator Device to generate events from.
     */
    public void restoreLogicalModifierState(@NotNull final RawKeyEventGenerator keyEventGenerator) {
        // Must follow saveLogicalModifierState(), which is the only place the snapshot is set.
        // Events are generated only for slots whose state differs, so an unchanged state produces
        // none.
        for (int x = 0; x < modifierState.length; x++) {
            if (originalModifierState[x] != modifierState[x]) {
                final KeyCode modifierKeyCode = keymap.getModifier(x);
                generateModifier(modifierKeyCode, originalModifierState[x], keyEventGenerator);
            }
        }

        // Completed. Remove our saved state.
        originalModifierState = null;
    }

    /**
     * Tests to see whether a particular modifier is on and needs to be released.
     *
     * @param desiredState      Desired state of the modifiers.
     * @param flagBit           Bit settings in mask for moidifer we're looking at.
     * @param modifierGroup     Modifier group number to use.
     * @param keyEventGenerator Used to generate key events.
     */
    public void testToRelease(int desiredState, final int flagBit, final int modifierGroup,
                              @NotNull final RawKeyEventGenerator keyEventGenerator) {
        // Acts only when the bit is set now and clear in desiredState. Group g covers slots k*g up
        // to but not including k*(g+1), where k is keycodes per modifier. For example, k=2 and g=3
        // gives slots 6 and 7. Every held key in that range is released, and then the bit is
        // cleared.
        if (((currentModifiers & flagBit) != 0) && ((desiredState & flagBit) == 0)) {
            // Release the modifier keys.
            for (int x = keymap.getKeycodesPerModifier() * modifierGroup;
                 x < (keymap.getKeycodesPerModifier() * (modifierGroup + 1)); x++) {
                if (modifierState[x]) {
                    KeyCode modifierKeyCode = keymap.getModifier(x);
                    generateModifier(modifierKeyCode, false, keyEventGenerator);
                }
            }

            // We're guaranteed that the modifier is released.
            currentModifiers = currentModifiers & ~flagBit;
        }
    }


    /**
     * Tests to see whether a particular modifier is NOT on and hence needs to be pressed.
     *
     * @param desiredState      Desired state of modifiers.
     * @param flagBit           Bit settings in mask for modifier we're working against.
     * @param modifierGroup     Modifier group of interest.
     * @param keyEventGenerator Used to generate key events.
     */
    public void testToPress(final int desiredState, final int flagBit, final int modifierGroup,
                            @NotNull final RawKeyEventGenerator keyEventGenerator) {
        // Acts only when the bit is clear now and set in desiredState. Only the group's first slot
        // is pressed, which is slot 6 for k=2 and g=3.
        if (((currentModifiers & flagBit) == 0) && ((desiredState & flagBit) != 0)) {
            // Press the modifier, using the first key in the modifier mask for the group.
            KeyCode modifierCode = keymap.getModifier(keymap.getKeycodesPerModifier() * modifierGroup);
            generateModifier(modifierCode, true, keyEventGenerator);

            // We're guaranteed that the modifier is down.
            currentModifiers = currentModifiers | flagBit;
        }
    }

    /**
     * Pressing/releasing a modifier via raw events consists of generating a raw key event for the event in question
     * and then updating the {@link KeyboardManager}'s state so he knows the keys are down or not. This method does all
     * of that for you.
     *
     * @param modifierKeyCode   Key that you want to press or release.
     * @param pressed           Should it be pressed (true) or released (false)?
     * @param keyEventGenerator Used to generate the events.
     */
    private void generateModifier(@NotNull KeyCode modifierKeyCode, boolean pressed,
                                  @NotNull final RawKeyEventGenerator keyEventGenerator) {
        if (pressed) {
            keyEventGenerator.generateRawKeyPressEvent(modifierKeyCode, -1163067392);
        } else {
            keyEventGenerator.generateRawKeyReleaseEvent(modifierKeyCode, -1163067392);
        }

        // Internal state is updated only after the event has been handed to the generator.
        updateModifierState(modifierKeyCode, pressed);
    }


    /**
     * Keeps track of our internal modifier state.
     *
     * @param modifierKeyCode KeyCode for the modifier we want to update.
     * @param pressed         Should it be pressed (true) or released (false)?
     */
    public void updateModifierState(KeyCode modifierKeyCode, boolean pressed) {
        // Linear search in which the first matching slot wins. Null entries still advance the
        // index, so it stays aligned with map positions. A keycode that is not in the map changes
        // nothing.
        int index = 0;

        for (final KeyCode keyCode : keymap.getModifierKeyMap()) {
            if ((keyCode != null) && keyCode.equals(modifierKeyCode)) {
                modifierState[index] = pressed;
                break;
            }

            index++;
        }
    }
}
