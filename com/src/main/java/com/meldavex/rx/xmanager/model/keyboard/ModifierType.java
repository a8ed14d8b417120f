/*
 * Eight X modifier kinds, in the order ModifierMapModel adds its rows.
 */
package com.meldavex.rx.xmanager.model.keyboard;

public enum ModifierType {
    SHIFT,
    SHIFT_LOCK,
    CONTROL,
    ALT,
    MODE_SWITCH,
    MOD3,
    MOD4,
    MOD5
}
