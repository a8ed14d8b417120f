/*
 * A bindable macro entry made of a triggering virtual key and location, Shift and Alt flags, a
 * macro type, a macro string and a list of keysyms. Each setter compares the current and new value
 * and does nothing when they match. Otherwise it stores the new value and fires a property change
 * carrying the old and new value, so setting the same value twice raises no event. The keysym list
 * has no setter and is changed in place. equals and hashCode cover all six values.
 */
package com.meldavex.rx.xmanager.model.keyboard;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.identifiable.definition.KeyboardMacroType;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import org.jetbrains.annotations.NotNull;

public class MacroEntry extends AbstractBean {
    public static final Property<MacroEntry, VirtualKeyAndLocation> KEY_AND_LOCATION = Property.get(MacroEntry.class, VirtualKeyAndLocation.class, "keyAndLocation");
    public static final Property<MacroEntry, Boolean> SHIFT_PRESSED = Property.get(MacroEntry.class, Boolean.class, "shiftPressed");
    public static final Property<MacroEntry, Boolean> ALT_PRESSED = Property.get(MacroEntry.class, Boolean.class, "altPressed");

    public static final Property<MacroEntry, KeyboardMacroType> KEYBOARD_MACRO_TYPE = Property.get(MacroEntry.class, KeyboardMacroType.class, "keyboardMacroType");

    public static final Property<MacroEntry, String> MACRO_STRING = Property.get(MacroEntry.class, String.class, "macroString");

    public static final Property<MacroEntry, MutableList<XKeySym>> MAPPED_KEYS = Property.get(MacroEntry.class, MutableList.class, "mappedKeys");

    @NotNull
    private VirtualKeyAndLocation keyAndLocation;

    private boolean shiftPressed;
    private boolean altPressed;

    @NotNull
    private KeyboardMacroType keyboardMacroType;

    @NotNull
    private String macroString;

    @NotNull
    private final MutableList<XKeySym> mappedKeys = new MutableIdentityArrayList<XKeySym>("MacroEntry.mappedKeys");

    public MacroEntry() {
        keyboardMacroType = KeyboardMacroType.STRING;
        macroString = "";
        keyAndLocation = new VirtualKeyAndLocation(VirtualKey.VK_UNDEFINED, KeyLocation.UNKNOWN);
    }

    @NotNull
    public final VirtualKeyAndLocation getKeyAndLocation() {
        return keyAndLocation;
    }

    public final void setKeyAndLocation(@NotNull VirtualKeyAndLocation value) {
        // The two-argument equals is a helper called from the bean superclass, not Object.equals,
        // so an equal value held in a different instance fires no event.
        if (!equals(keyAndLocation, value)) {
            // The old value is kept so the event reports old and new. The event fires after the
            // assignment, so a listener reading the getter already sees the new key.
            VirtualKeyAndLocation temp = keyAndLocation;
            keyAndLocation = value;
            firePropertyChange(KEY_AND_LOCATION, temp, keyAndLocation);
        }
    }

    public final boolean isShiftPressed() {
        return shiftPressed;
    }

    public final void setShiftPressed(final boolean pressed) {
        if (shiftPressed != pressed) {
            final boolean temp = shiftPressed;
            shiftPressed = pressed;
            firePropertyChange(SHIFT_PRESSED, temp, shiftPressed);
        }
    }

    public final boolean isAltPressed() {
        return altPressed;
    }

    public final void setAltPressed(final boolean pressed) {
        if (altPressed != pressed) {
            final boolean temp = altPressed;
            altPressed = pressed;
            firePropertyChange(ALT_PRESSED, temp, altPressed);
        }
    }

    @NotNull
    public final KeyboardMacroType getKeyboardMacroType() {
        return keyboardMacroType;
    }

    public final void setKeyboardMacroType(@NotNull KeyboardMacroType macroType) {
        // The type is compared by reference, and equals compares it the same way.
        if (keyboardMacroType != macroType) {
            final KeyboardMacroType temp = keyboardMacroType;
            keyboardMacroType = macroType;
            firePropertyChange(KEYBOARD_MACRO_TYPE, temp, keyboardMacroType);
        }
    }

    @NotNull
    public final String getMacroString() {
        return macroString;
    }

    public final void setMacroString(@NotNull String string) {
        // Content equality decides here, so setting an equal string held in another String
        // instance stays silent.
        if (!equals(macroString, string)) {
            final String temp = macroString;
            macroString = string;
            firePropertyChange(MACRO_STRING, temp, macroString);
        }
    }

    @NotNull
    public final MutableList<XKeySym> getMappedKeys() {
        return mappedKeys;
    }

    @Override
    public String toString() {
        // Shift always comes before Alt, so an entry with both flags set prints "Shift+Alt+"
        // followed by the key's own text.
        return (shiftPressed ? "Shift+" : "") + (altPressed ? "Alt+" : "") + keyAndLocation.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check keeps the comparison symmetric with subclasses, and the superclass
        // check runs before any field here is read.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if(!super.equals(obj)) {
            return false;
        }

        final MacroEntry that = (MacroEntry) obj;
        if(altPressed != that.altPressed) {
            return false;
        }
        if(shiftPressed != that.shiftPressed) {
            return false;
        }
        if(!keyAndLocation.equals(that.keyAndLocation)) {
            return false;
        }
        if(keyboardMacroType != that.keyboardMacroType) {
            return false;
        }
        if(!macroString.equals(that.macroString)) {
            return false;
        }
        if(!mappedKeys.equals(that.mappedKeys)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from keyAndLocation rather than super.hashCode(), unlike KeyboardMap. Equal
        // entries still hash alike because every field used here is also compared in equals. Each
        // flag adds 1 when set and 0 otherwise, so two entries that differ only in Shift differ in
        // hash by 31 to the fourth power times one, before int overflow.
        int result = keyAndLocation.hashCode();
        result = 31 * result + (shiftPressed ? 1 : 0);
        result = 31 * result + (altPressed ? 1 : 0);
        result = 31 * result + keyboardMacroType.hashCode();
        result = 31 * result + macroString.hashCode();
        result = 31 * result + mappedKeys.hashCode();
        return result;
    }

}
