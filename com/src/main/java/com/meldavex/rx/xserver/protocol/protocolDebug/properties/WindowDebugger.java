/*
 * Writes a window-typed property into a ProtocolDebugBuilder: each int becomes a RawWINDOW, and
 * one value is reported under the caller's label while any other count is reported as a "windows"
 * iteration.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class WindowDebugger implements IPropertyTypeDebugger {

    @NotNull
    private final int[] data;

    public WindowDebugger(Object data) {
        // The data must be an int array; anything else fails here with a ClassCastException.
        this.data = (int[]) data;
    }

    @Override
    public void debug(@NotNull final ProtocolDebugBuilder builder, String label) {
        RawWINDOW[] rawItems = new RawWINDOW[data.length];
        for (int i = 0; i < data.length; i++) {
            rawItems[i] = new RawWINDOW(data[i]);
        }
        // Only length 1 uses the caller's label; an empty array still goes through the iteration,
        // whose elements are labelled "window 0", "window 1" and so on.
        if (data.length == 1) {
            rawItems[0].debugString(builder, label);
        } else {
            builder.iteration("windows", rawItems, new IArrayElementDebug() {
                @Override
                public void debugElement(int index, @NotNull Object item) {
                    ((RawWINDOW)item).debugString(builder, "window " + index);
                }
            });
        }
    }

}
