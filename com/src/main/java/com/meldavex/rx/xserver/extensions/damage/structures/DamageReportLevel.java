/*
 * Four report levels; their ordinals are sent in damage notify events.
 */
package com.meldavex.rx.xserver.extensions.damage.structures;

public enum DamageReportLevel {
    RawRectangles,
    DeltaRectangles,
    BoundingBox,
    NonEmpty
}
