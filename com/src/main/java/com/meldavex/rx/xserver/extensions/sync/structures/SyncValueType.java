/*
 * Whether a trigger's value is used as is or added to the counter's current value.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

public enum SyncValueType
{
    Absolute,
    Relative,
}
