package com.meldavex.rx.xserver.ddx.mi.arc;

/**
 * Classifies a line's direction as horizontal, vertical or neither.
 */
public enum ArcType
{
    /// The line is horizontal
    HORIZONTAL,

    /// The line is vertical
    VERTICAL,

    /// The line is none of the above
    OTHER
}
