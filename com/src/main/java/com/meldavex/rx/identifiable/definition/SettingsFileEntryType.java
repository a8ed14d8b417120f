package com.meldavex.rx.identifiable.definition;

/**
 * An enum used to determine the type of settings element
 */
enum SettingsFileEntryType {
    /**
     * getEntryType returns one of these as the token for decoding an entry.
     */
    COLOR_SCHEMES,
    KEYBOARD_MAPS,
    FONT_COLLECTIONS,
    TRUSTED_HOSTS,
    USER_KEY_PAIRS,
    X_CLIENTS,
    X_SESSIONS,
    XDMCP_CONNECTIONS,
    LAUNCH_GROUPS,
    X_MANAGER_STATE,
    DOMAIN,
    PROXY_CONFIGS
}
