/*
 * How a SyncTrigger compares counter values against its test value.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

public enum SyncTestType
{
    PositiveTransition,
    NegativeTransition,
    PositiveComparison,
    NegativeComparison,
}
