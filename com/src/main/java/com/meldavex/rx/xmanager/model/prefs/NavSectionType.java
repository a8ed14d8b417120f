/*
 * Kinds of navigation-pane section that NavPanePreferences and NavSectionElement store and order.
 */
package com.meldavex.rx.xmanager.model.prefs;

public enum NavSectionType {
    OFFERED_SESSIONS,
    SESSIONS,
    CLIENTS,
    XDMCP_CONNECTIONS,
    LAUNCH_GROUPS,
    NODES,
    RUNNING_SESSIONS,
    USERS,
    COLOR_SCHEMES,
    KEYBOARD_MAPS,
    FONT_COLLECTIONS,
    SSH_HOST_KEYS,
    SOCKS_PROXIES
}
