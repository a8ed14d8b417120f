package com.meldavex.rx.xserver.dix.device.deviceclass;

/**
 * Valuator reporting mode.
 * A device may report valuator data in two modes: either absolute or relative.
 */
public enum ValuatorReportingMode {
    /**
     * Default mode of ValuatorClass and the only one it reports as supported.
     */
    Absolute,
    Relative
}
