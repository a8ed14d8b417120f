/*
 * Names doodad type codes by position; Unused takes code 0 so the rest line up.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

/**
 * The kinds of XKB geometry doodads, in wire order: the ordinal is the type code (1 to 5).
 */
public enum XKBDoodadType {
    Unused,
    Outline,
    Solid,
    Text,
    Indicator,
    Logo
}
