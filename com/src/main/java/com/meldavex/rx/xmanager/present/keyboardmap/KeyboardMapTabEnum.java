package com.meldavex.rx.xmanager.present.keyboardmap;

/**
 * This enumeration is used for Keyboard map Dialog tab switching. It identifies tabs included in the dialog.
 */
public enum KeyboardMapTabEnum {

    /**
     * Keyboard mapper tab.
     */
    MAP_KEYS,

    /**
     * Supported characters tab. 
     */
    CHARACTERS,

    /**
     * Shortcut definition tab.
     */
    SHORTCUT_DEFINITION,

    /**
     * Reserved keycodes tab
     */
    RESERVED_KEYCODES,

    /**
     * Map modifiers tab.
     */
    MAP_MODIFIERS

}
