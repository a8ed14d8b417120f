package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

/**
 * Names of display mode timing options, such as sync polarities, interlace, double scan and clock
 * division, in a fixed order.
 */
public enum ModeFlag {
    HSyncPositive,
    HSyncNegative,
    VSyncPositive,
    VSyncNegative,
    Interlace,
    DoubleScan,
    CSync,
    CSyncPositive,
    CSyncNegative,
    HSkewPresent,
    BCast,
    PixelMultiplex,
    DoubleClock,
    ClockDivideBy2,
}
