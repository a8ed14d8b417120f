/*
 * Maps the numeric environment value codes found in a trace to named entries. Codes from
 * VERSION_10_0 traces are shifted so that their codes above SystemOS land five entries further on.
 */
package com.meldavex.rx.xserver.trace;

import org.jetbrains.annotations.Nullable;

public enum EnvironmentValueType {
    First,
    ProgramName,
    ProgramVersion,
    ProgramCreationDate,
    BinaryType,
    SystemCPU,
    SystemOS,
    LocalHostAddr,
    LocalHostDecnetAddr,
    AvailableXPorts,
    TCPStack,
    MaxSockets,
    NumberOfActiveClients,
    DefaultVisualType,
    CurrentDisplayDriver,
    ScreenResolution,
    DepthOfDefaultVisual,
    VirtualScreen,
    WindowMode,
    UPI,
    DisplayWidthInMM,
    DisplayHeightInMM,
    DisplayWidthInPixels,
    DisplayHeightInPixels,
    DisplayHorizontalDPI,
    DisplayVerticalDPI,
    DisplayColorBitsPerPixel,
    DisplayNumberOfColorPlanes,
    DisplayNumberOfColors,
    DisplayClippingCapabilities,
    DisplayNumberOfPaletteEntries,
    DisplayReservedPaletteEntries,
    DisplayActualColorResolution,
    DisplayRasterCapabilities,
    DisplayCurveCapabilities,
    DisplayLineCapabilities,
    DisplayPolygonalCapabilities,
    DisplayTextCapabilities,
    DisplayFile,
    ScreenVisualIndex,
    Last;

    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final @org.jetbrains.annotations.NotNull EnvironmentValueType[] values = values();

    @Nullable
    public static EnvironmentValueType getEnvironmentValueType(int value, TraceVersion trace_version) {
        int tempValue = value;
        // Example: in a VERSION_10_0 trace, code 7 is above SystemOS (ordinal 6) and becomes index
        // 12, NumberOfActiveClients, so LocalHostAddr through MaxSockets cannot be reached for
        // that version.
        if (trace_version.ordinal() == TraceVersion.VERSION_10_0.ordinal() && value > SystemOS.ordinal()) {
            // Map the new RXD environment variables.
            tempValue += 5;
        }
        // Index 0 (First), negatives and anything above 40 give null; Last, at index 40, can still
        // be returned.
        return tempValue > 0 && tempValue < values.length ? values[tempValue] : null;
    }

}
