/*
 * A pair of small integers, the class id and the event type base, with value equality and a
 * one-line debug description. Both fields are public and final, so an instance never changes after
 * construction.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An input class of an opened device and the first event type of that class.
 */
@DataTypeProtocol
public class RawINPUTCLASSINFO implements Serializable {
    /**
     * CARD8 on the wire but stored in an int, so wire values of 128 to 255 stay positive.
     */
    @CARD8 public final int cClass;
    @CARD8 public final int eventTypeBase;

    public RawINPUTCLASSINFO(int cClass, int eventTypeBase) {
        this.cClass = cClass;
        this.eventTypeBase = eventTypeBase;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "class-info");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Both numbers print in decimal, for example "class 1, event type base 64".
        return "class " + cClass + ", event type base " + eventTypeBase;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawINPUTCLASSINFO that = (RawINPUTCLASSINFO) o;

        return cClass == that.cClass
                && eventTypeBase == that.eventTypeBase;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // For class 1 and base 64 the hash is 31 times 1 plus 64, which is 95.
        result = 31 * result + cClass;
        result = 31 * result + eventTypeBase;
        return result;
    }
}
