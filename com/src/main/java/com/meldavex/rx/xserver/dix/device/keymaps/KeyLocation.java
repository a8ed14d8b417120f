/*
 * Names the places a key can sit on a keyboard, each with an int code and an English name.
 */
package com.meldavex.rx.xserver.dix.device.keymaps;

import com.meldavex.rx.xmanager.view.keyboardmap.KeyLocationStrings;

import org.jetbrains.annotations.NotNull;

public enum KeyLocation {
    UNKNOWN(0,"Unknown"),
    KEY_LOCATION_STANDARD(1,"Standard"),
    KEY_LOCATION_LEFT(2,"Left"),
    KEY_LOCATION_RIGHT(3,"Right"),
    KEY_LOCATION_NUMPAD(4,"Numeric Keypad")
    ;
    private final int value;
    private final String name;

    KeyLocation(int value,String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Uses the localized string for this constant and falls back to the English name when the
     * lookup returns null.
     */
    public String getLocalizedName() {
        String retVal = KeyLocationStrings.strings.getString(this);
        if (retVal == null)
            retVal = getName();
        return retVal;
    }

    /**
     * Scans the constants in declaration order, so 0 and any unmatched code, such as 9, both yield
     * UNKNOWN rather than null.
     */
    public static @NotNull KeyLocation findByValue(int i) {
        for (KeyLocation keyLocation : KeyLocation.class.getEnumConstants()) {
            if (keyLocation.value == i) {
                return keyLocation;
            }
        }
        return UNKNOWN;
    }
}
