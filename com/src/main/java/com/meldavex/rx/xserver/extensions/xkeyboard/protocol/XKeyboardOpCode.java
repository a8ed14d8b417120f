package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

/**
 * Declaration order matters: each ordinal equals the XKB request minor opcode of the same name,
 * from XkbUseExtension at 0 to XkbSetDebuggingFlags at 101.
 */
public enum XKeyboardOpCode {

    /**
     * Initial set up for client
     */
    XkbUseExtension,

    /**
     * Select which keyboard extension events the client receives
     */
    XkbSelectEvents,

    /**
     * Placeholder that holds ordinal 2 so XkbBell stays at 3. Removing it would shift every later
     * ordinal down by one.
     */
    Unused2,

    /**
     * Server generate a keyboard bell
     */
    XkbBell,

    /**
     * Current keyboard state (i.e. modifier information) on the server
     */
    XkbGetState,

    XkbLatchLockState,
    /**
     * Controls interpreted explicitly by X Server
     */
    XkbGetControls,
    XkbSetControls,
    XkbGetMap,
    XkbSetMap,
    /**
     * Retrieves same as part of XKBGetMap
     */
    XkbGetCompatMap,
    /**
     * Sets same as part of XKBGetMap
     */
    XkbSetCompatMap,
    /**
     * Get set of boolean values for each possible indicator on the keyboard
     */
    XkbGetIndicatorState,
    XkbGetIndicatorMap,
    XkbSetIndicatorMap,
    /**
     * For a given named indicator, query the server intrinsic state of the corresponding indicator on the device
     */
    XkbGetNamedIndicator,
    /**
     * May change the visual appearance indicator lights or key mappings
     */
    XkbSetNamedIndicator,
    /**
     * Get user-friendly names for the core components of the active keymap
     */
    XkbGetNames,
    /**
     * Change names for core components of active keymap
     */
    XkbSetNames,
    /**
     * Get geometry information describing the actual physical key caps on the keyboard
     */
    XkbGetGeometry,
    /**
     * Defines the geometry associated with a particular keyboard
     */
    XkbSetGeometry,

    XkbPerClientFlags,

    /**
     * List the components available in the server's standard keyboard database
     */
    XkbListComponents,
    /**
     * Find the correct keyboard description by providing a match pattern and required parts
     */
    XkbGetKbdByName,
    /**
     * Get some basic information about non-core pointer and keyboard extension devices.
     */
    XkbGetDeviceInfo,
    /**
     * Change settings of non-core pointer and keyboard extension devices
     */
    XkbSetDeviceInfo,
    /**
     * Unused26 through Unused100 fill ordinals 26 to 100, exactly 75 entries, so that
     * XkbSetDebuggingFlags lands on 101.
     */
    Unused26,
    Unused27,
    Unused28,
    Unused29,
    Unused30,
    Unused31,
    Unused32,
    Unused33,
    Unused34,
    Unused35,
    Unused36,
    Unused37,
    Unused38,
    Unused39,
    Unused40,
    Unused41,
    Unused42,
    Unused43,
    Unused44,
    Unused45,
    Unused46,
    Unused47,
    Unused48,
    Unused49,
    Unused50,
    Unused51,
    Unused52,
    Unused53,
    Unused54,
    Unused55,
    Unused56,
    Unused57,
    Unused58,
    Unused59,
    Unused60,
    Unused61,
    Unused62,
    Unused63,
    Unused64,
    Unused65,
    Unused66,
    Unused67,
    Unused68,
    Unused69,
    Unused70,
    Unused71,
    Unused72,
    Unused73,
    Unused74,
    Unused75,
    Unused76,
    Unused77,
    Unused78,
    Unused79,
    Unused80,
    Unused81,
    Unused82,
    Unused83,
    Unused84,
    Unused85,
    Unused86,
    Unused87,
    Unused88,
    Unused89,
    Unused90,
    Unused91,
    Unused92,
    Unused93,
    Unused94,
    Unused95,
    Unused96,
    Unused97,
    Unused98,
    Unused99,
    /**
     * Last placeholder, at ordinal 100. Any constant added above XkbSetDebuggingFlags would move
     * it off 101.
     */
    Unused100,
    /**
     * Set Debugging level of Xserver
     */
    XkbSetDebuggingFlags,
}
