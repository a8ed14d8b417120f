/*
 * Wraps a monitor number that is either a positive device number or ALL_MONITORS, and compares,
 * hashes and prints by that number alone.
 */
package com.meldavex.rx.xserver.dix.screen;

import java.io.Serializable;

public class ScreenMonitor implements Serializable {

    public final static int ALL_MONITORS=-1;

    private final int xDevice;


    public ScreenMonitor(int xDevice) {
        this.xDevice = xDevice;
        // Zero and negative numbers other than -1 are rejected: 0 or -2 throw, while 1 and -1
        // pass.
        if (xDevice != ALL_MONITORS && xDevice<=0) {
            throw new IllegalArgumentException("Invalid X device number: "+xDevice);
        }
    }

    public int getXDevice() {
        return xDevice;
    }

    public boolean isAllMonitors() {
        return xDevice == ALL_MONITORS;
    }

    @Override
    public String toString() {
        return Integer.toString(xDevice);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenMonitor that = (ScreenMonitor) o;

        return xDevice == that.xDevice;
    }

    @Override
    public int hashCode() {
        return xDevice;
    }
}
