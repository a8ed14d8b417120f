package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

/**
 * Notification kinds that can be selected, one constant for each kind.
 */
@SuppressWarnings({"UnusedDeclaration"})
public enum RRSelectMask {
    ScreenChangeNotify,
    CrtcChangeNotify,
    OutputChangeNotify,
    OutputPropertyNotify,
}
