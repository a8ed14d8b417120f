/*
 * Marks a colormap cell as writable by one holder, or shared.
 */
package com.meldavex.rx.xserver.dix.colormap;

public enum AllocationType
    {
    Private,
    Shared
    }
