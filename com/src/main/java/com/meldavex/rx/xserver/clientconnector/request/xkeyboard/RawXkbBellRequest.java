/*
 * Holds the ten decoded arguments of an XkbBell request, device spec through window, beside the
 * header state kept by the superclass. createRealRequest turns it into the request the server acts
 * on, traceExtensionRequestData writes every argument in declaration order, and equals with
 * hashCode compare the same ten fields. No isQuery override appears here, so the inherited answer
 * applies, unlike the XkbGet requests in this package, which return true.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbBellRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XkbBell request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXkbBellRequest extends RawExtensionRequest<XKeyboardOpCode> {

    @NotNull public final RawDEVICE_SPEC deviceSpec;

    @CARD16 public final int bellClass;

    @CARD16 public final int bellID;

    @CARD8 public final int percent;

    /**
     * The field keeps whatever int it was given; no mapping to XBoolean happens on storage, only
     * when traced.
     */
    @CARD8 @ENUM(XBoolean.class) public final int forceSound;

    @CARD8 @ENUM(XBoolean.class) public final int eventOnly;

    /**
     * Signed 16-bit on the wire but held in an int, so negative pitch and duration values are kept
     * without wrapping.
     */
    @INT16 public final int pitch;

    @INT16 public final int duration;

    @NotNull public final RawATOM name;

    @NotNull public final RawWINDOW window;

    /**
     * Assigns arguments as given, with no range or null checks; major opcode X_KEYBOARD and minor
     * opcode XkbBell are fixed.
     */
    public RawXkbBellRequest(int clientIndex, long sequenceNumber, @NotNull RawDEVICE_SPEC deviceSpec, int bellClass, int bellID, int percent, int forceSound, int eventOnly, int pitch, int duration, @NotNull RawATOM name, @NotNull RawWINDOW window) {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbBell, sequenceNumber);

        this.deviceSpec = deviceSpec;
        this.bellClass = bellClass;
        this.bellID = bellID;
        this.percent = percent;
        this.forceSound = forceSound;
        this.eventOnly = eventOnly;
        this.pitch = pitch;
        this.duration = duration;
        this.name = name;
        this.window = window;
    }

    @NotNull
    @Override
    public XkbBellRequest createRealRequest(Client client) {
        return new XkbBellRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        deviceSpec.debugString(t, "deviceSpec");
        t.decimal("bellClass", bellClass);
        t.decimal("bellID", bellID);
        t.decimal("percent", percent);
        // Both flags are traced as XBoolean names rather than numbers.
        t.enumeration("forceSound", forceSound, XBoolean.class);
        t.enumeration("eventOnly", eventOnly, XBoolean.class);
        t.decimal("pitch", pitch);
        t.decimal("duration", duration);
        name.debugString(t, "name");
        window.debugString(t, "window");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawXkbBellRequest that = (RawXkbBellRequest) o;

        // Primitive fields compare with ==, the three reference fields with their own equals; the
        // order only decides how early a mismatch stops the chain.
        return deviceSpec.equals(that.deviceSpec)
                && bellClass == that.bellClass
                && bellID == that.bellID
                && percent == that.percent
                && forceSound == that.forceSound
                && eventOnly == that.eventOnly
                && pitch == that.pitch
                && duration == that.duration
                && name.equals(that.name)
                && window.equals(that.window);
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 before adding the next field, so order matters: swapping
        // bellClass 1 and bellID 2 turns 961 * h + 33 into 961 * h + 63 at that point, a
        // difference of 30.
        int result = super.hashCode();
        result = 31 * result + deviceSpec.hashCode();
        result = 31 * result + bellClass;
        result = 31 * result + bellID;
        result = 31 * result + percent;
        result = 31 * result + forceSound;
        result = 31 * result + eventOnly;
        result = 31 * result + pitch;
        result = 31 * result + duration;
        result = 31 * result + name.hashCode();
        result = 31 * result + window.hashCode();
        return result;
    }
}
