/*
 * Single-constant enum; its only value, NONE, has ordinal 0.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

public enum RawWindowNone
{
    NONE;

    // window { 'none' (0) }.
}
