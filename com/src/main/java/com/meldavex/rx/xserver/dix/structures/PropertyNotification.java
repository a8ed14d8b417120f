/*
 * Kinds of property change: a new value was stored, or it was deleted.
 */
package com.meldavex.rx.xserver.dix.structures;

public enum PropertyNotification
{
    PropertyNewValue,
    PropertyDelete
}
