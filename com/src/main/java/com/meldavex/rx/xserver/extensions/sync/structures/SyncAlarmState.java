/*
 * The three lifecycle states an alarm can be in: active, inactive or destroyed.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

public enum SyncAlarmState
{
    Active,
    Inactive,
    Destroyed
}
