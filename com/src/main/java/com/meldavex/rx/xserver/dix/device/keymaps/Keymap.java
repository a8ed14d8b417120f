package com.meldavex.rx.xserver.dix.device.keymaps;

import com.meldavex.rx.xmanager.model.keyboard.ModifierMapRow;
import com.meldavex.rx.xmanager.model.keyboard.ModifierType;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeySyms;

import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Keymap implements IKeymap, Serializable {

    private int keycodesPerModifier;
    @NotNull
    private final BitSet latchableKeys;
    @NotNull
    private KeyCode[] modifierMap;
    @NotNull
    private final Map<VirtualKeyAndLocation, KeyCode> virtualKeyMap;
    @NotNull
    private final KeySyms keysyms;
    @NotNull
    private final Set<VirtualKeyAndLocation> explicitlyMappedVirtualKeys;
    @NotNull
    private final List<KeyboardShortcut> keyboardShortcuts;

    //
    // pressing and holding the winkey sends keypress events having a KeyEvent code 524;
    // a Control key event clears the tracked state again.
    // So we need to track it to implement pressing and releasing modifier keys
    private boolean winKeyPressed;

    /**
     * Create a Keymap.  The input parameters are values from the X Server,
     * giving its idiosyncratic configuration for this xserver.
     *
     * @param firstKeycode     Keycode bound to the lowest keyboard keysym
     * @param keycodeCount     number of keycodes the server supports
     * @param keysymsPerKeycode number of keysyms in a map row
     */
    public Keymap(int firstKeycode, int keycodeCount, int keysymsPerKeycode) {
        KeyCode minKeyCode = new KeyCode(firstKeycode);
        // The maximum is inclusive; first keycode 8 with 248 keycodes gives 255.
        KeyCode maxKeyCode = new KeyCode((firstKeycode + keycodeCount - 1));
        this.keysyms = new KeySyms(minKeyCode, maxKeyCode, keysymsPerKeycode);
        this.virtualKeyMap = new HashMap<>();
        this.latchableKeys = new BitSet(255);            // arbitrary size: max keycode
        this.explicitlyMappedVirtualKeys = new HashSet<>();
        this.keyboardShortcuts = new LinkedList<>();
    }


    @Override
    public final int getKeycodesPerModifier() {
        return keycodesPerModifier;
    }

    public void setKeycodesPerModifier(int keycodesPerModifier) {
        this.keycodesPerModifier = keycodesPerModifier;
        // Reallocating drops every modifier entry already set; the array holds one row of
        // keycodesPerModifier slots per ModifierType, in ordinal order.
        this.modifierMap = new KeyCode[ModifierType.values().length * keycodesPerModifier];
    }

    @Override
    @NotNull
    public BitSet getLatchableKeys() {
        // Returns the live set, so callers mutate this keymap's state directly; the same holds for
        // the other collection getters.
        return latchableKeys;
    }

    @NotNull
    public Set<VirtualKeyAndLocation> getExplicitlyMappedVirtualKeys() {
        return explicitlyMappedVirtualKeys;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (null == o || getClass() != o.getClass()) {
            return false;
        }

        Keymap keymap = (Keymap) o;

        // winKeyPressed is transient key state, so two keymaps with identical mappings compare
        // unequal, and hash differently, while only one has tracked the windows key as pressed.
        return keycodesPerModifier == keymap.keycodesPerModifier &&
                keysyms.equals(keymap.keysyms) &&
                latchableKeys.equals(keymap.latchableKeys) &&
                virtualKeyMap.equals(keymap.virtualKeyMap) &&
                explicitlyMappedVirtualKeys.equals(keymap.explicitlyMappedVirtualKeys) &&
                keyboardShortcuts.equals(keymap.keyboardShortcuts) &&
                Arrays.equals(modifierMap, keymap.modifierMap) &&
                winKeyPressed == keymap.winKeyPressed;

    }

    @Override
    public int hashCode() {
        int result = keycodesPerModifier;
        result = 31 * result + keysyms.hashCode();
        result = 31 * result + latchableKeys.hashCode();
        result = 31 * result + Arrays.hashCode(modifierMap);
        result = 31 * result + virtualKeyMap.hashCode();
        result = 31 * result + explicitlyMappedVirtualKeys.hashCode();
        result = 31 * result + keyboardShortcuts.hashCode();
        result = 31 * result + (winKeyPressed ? 1 : 0);
        return result;
    }

    /**
     * This dereferences the generally confusing array of keycodes used to store the modifier mapping;
     * its return value is indexed by modifier type, in order of the qualifiers appearing in ModifierType,
     * and will return a keycode, or null if nothing is mapped.
     *
     * @return an array of keycodes
     */
    @Override
    @NotNull
    public final KeyCode[] getModifierKeyMap() {
        return modifierMap;
    }

    @Override
    public KeyCode getModifier(int index){
        // No bounds check; index uses the same ordinal times keycodesPerModifier plus column
        // layout as setModifierKeysym.
        return modifierMap[index];
    }

    @Override
    @NotNull
    public KeySyms getKeySyms() {
        return keysyms;
    }

    @Override
    @NotNull
    public List<KeyboardShortcut> getKeyboardShortcuts() {
        return keyboardShortcuts;
    }

    /**
     * Applies the keysyms map data from the source keymap onto the current keymap.
     *
     * @param source the source keymap, containing keysyms data
     */
    @Override
    public void updateKeysyms(final KeySyms source) {
        // Widen before copying so the source's extra columns have room; a narrower source never
        // shrinks this map, its missing columns are cleared to null below.
        if (source.getKeysymsPerKeycode() > this.keysyms.getKeysymsPerKeycode()) {
            this.keysyms.widenMap(source.getKeysymsPerKeycode());
        }
        for (int keyCodeValue = source.getMinKeyCode().getValue();
             keyCodeValue <= source.getMaxKeyCode().getValue();
             keyCodeValue++) {
            // Index is relative to this map's minimum keycode, not the source's; with this minimum
            // at 8, keycode 10 gives index 2, which is what setImpliedSymbols receives.
            final int keyCodeIndex = keyCodeValue - this.keysyms.getMinKeyCode().getValue();
            final int keycodesCount = keyCodeIndex + 1;

            for (int i = 0; i < source.getKeysymsPerKeycode(); i++) {
                this.keysyms.setKeysym(keyCodeValue, i, source.getMapEntry(keyCodeValue, i));
            }

            // clear any keysym columns beyond the width of the source map
            for (int i = source.getKeysymsPerKeycode(); i < this.keysyms.getKeysymsPerKeycode(); i++) {
                this.keysyms.setKeysym(keyCodeValue, i, null);
            }
            this.keysyms.setImpliedSymbols(keycodesCount - 1);
        }
    }

    /**
     * return corresponding keycode for the supplied virtual key. The returned value may be null - means virtual key
     * is not supported by current keymap.
     *
     * @param virtualKey virtual key
     * @return corresponding keycode
     */
    @Override
    public KeyCode lookupVirtualKey(final VirtualKeyAndLocation virtualKey) {
        return virtualKeyMap.get(virtualKey);
    }

    @Override
    public boolean ignoreKeyPressOrRelease(KeyEvent keyEvent, boolean imeInUse, boolean imeEatCommitEnterKey) {

        //
        // track the winKeyPressed state always first, before any of the early returns below
        //
        // this KEY winkey of 524 is a pressed key event
        if (KeyEvent.VK_WINDOWS == keyEvent.getKeyCode()) {
            winKeyPressed = true;
        } else if (KeyEvent.VK_CONTROL == keyEvent.getKeyCode()) {
            winKeyPressed = false;
        }

        if (KeyEvent.CTRL_DOWN_MASK == (keyEvent.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK)) {
            // with Control held down, the event is ignored while the windows key is tracked as pressed
            return winKeyPressed;
        } else if (imeInUse) {

            // note: the committed IME string is followed by the "Enter" key press, which is dropped if requested
            if( imeEatCommitEnterKey && finalizesImeString(keyEvent)){
                return true;

            }
            // IME is in use and the event is associated with a standard char that does not
            // finalize the IME string, then don't send it to the server
            if (isStandardChar(keyEvent.getKeyChar()) && !finalizesImeString(keyEvent)) {
                return true;
            }
        }
        // Without Control and without an IME drop, only virtual keys registered as explicitly
        // mapped, matched by key and location, reach the server.
        return !this.explicitlyMappedVirtualKeys.contains(new VirtualKeyAndLocation(keyEvent));

    }

    @Override
    public boolean finalizesImeString(KeyEvent keyEvent) {
        // any "\n" special key-char -- this is the IME event
        return keyEvent.getKeyChar() == '\n';
    }

    /**
     * Returns the keycode mapped to the keysym, or 0 if there is not one
     *
     * @param keysym the keysym that the keycode should map to
     * @return a non-null keycode, 0 if the keysym is unmapped
     */
    @Override
    @NotNull
    public Integer getKeyCodeForKeySym(final KeySym keysym) {
        // 0 stands for "unmapped"; code() turns it back into null, so 0 is never treated as a real
        // keycode.
        Integer found = this.keysyms.getKeyCodeForKeySym(keysym);
        if (null == found) {
            found = 0;
        }
        return found;
    }

    public void initializeLatchableKeys() {
        // Caps Lock
        latchableKeys.set(getKeyCodeForKeySym(new KeySym(XKeySym.XK_Caps_Lock)).intValue());
        // Num Lock
        latchableKeys.set(getKeyCodeForKeySym(new KeySym(XKeySym.XK_Num_Lock)).intValue());
        // Scroll Lock
        latchableKeys.set(getKeyCodeForKeySym(new KeySym(XKeySym.XK_Scroll_Lock)).intValue());
    }


    public void setModifiers(ModifierType modifierType, ModifierMapRow row) {
        setModifierKeysym(modifierType, 0, row.getKeySym1());
        setModifierKeysym(modifierType, 1, row.getKeySym2());
        setModifierKeysym(modifierType, 2, row.getKeySym3());
        setModifierKeysym(modifierType, 3, row.getKeySym4());
    }


    private void setModifierKeysym(ModifierType modifierType, int index, XKeySym modifierKeysym) {
        if ((null != modifierKeysym) && !modifierKeysym.equals(XKeySym.XK_NoSymbol)) {
            // Slot is ordinal times keycodesPerModifier plus the column; with 4 keycodes per
            // modifier, ordinal 2, column 1 lands at 9. setModifiers writes columns 0 to 3, so
            // fewer than 4 per modifier spills into the next modifier's row, and
            // setKeycodesPerModifier must run first or modifierMap is still null. A keysym with no
            // keycode stores null, not keycode 0.
            modifierMap[(modifierType.ordinal() * keycodesPerModifier) + index] = code(getKeyCodeForKeySym(new KeySym(modifierKeysym)));
        }
    }

    @Nullable
    private static KeyCode code(int i) {
        return ((i == 0) ? null : new KeyCode(i));
    }

    public void addVirtualKey(VirtualKeyAndLocation key, int value) {
        // A virtual key may be registered once; a second registration throws rather than
        // overwriting the first keycode.
        KeyCode possibleCollision = virtualKeyMap.get(key);
        if (null != possibleCollision) {
            throw new RuntimeException("virtual key map declaration problem: virtual key assigned twice, vKey=" + key);
        }
        final KeyCode keyCode = new KeyCode(value);
        virtualKeyMap.put(key, keyCode);
    }

    private boolean isStandardChar(char keyChar) {
        // Printable ASCII from space through '~', plus backspace; DEL and control characters other
        // than backspace are excluded.
        return (keyChar >= ' ' && keyChar < (char) 0x7f)          // includes letters, digits, and some symbols, such as /, \, *
                || keyChar == '\b';    // backspace

    }

}
