/*
 * Holds the decoded arguments of an XkbGetMap request: the device spec, the full and partial
 * map-part sets, a virtual modifier mask, and for each map section a starting keycode or type
 * index paired with a count. createRealRequest hands the whole set, with the client, to the
 * request the server executes, traceExtensionRequestData writes each value in declaration order,
 * and isQuery answers true. equals and hashCode visit the same eighteen fields, so a field added
 * here has to be added to the constructor, tracing, equals and hashCode alike.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawV_MOD_MASK;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbGetMapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XkbGetMap request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXkbGetMapRequest extends RawExtensionRequest<XKeyboardOpCode> {

    @NotNull public final RawDEVICE_SPEC deviceSpec;

    /**
     * full and partial are separate sets of the same type; nothing here checks whether they
     * overlap.
     */
    @NotNull public final RawSETofMapPart full;

    @NotNull public final RawSETofMapPart partial;

    /**
     * firstType and nTypes are plain unsigned 8-bit numbers, while the key ranges below start from
     * a RawKEYCODE object and carry a plain count.
     */
    @CARD8 public final int firstType;

    @CARD8 public final int nTypes;

    /**
     * Each RawKEYCODE start is paired with the CARD8 count that follows it; the pairs are stored
     * as decoded, so a start plus count past 255 is not rejected here.
     */
    @NotNull public final RawKEYCODE firstKeySym;

    @CARD8 public final int nKeySyms;

    @NotNull public final RawKEYCODE firstKeyAct;

    @CARD8 public final int nKeyActs;

    @NotNull public final RawKEYCODE firstKeyBehavior;

    @CARD8 public final int nKeyBehaviors;

    /**
     * The one field among the range pairs that belongs to none of them; it sits between the
     * behavior and explicit ranges in declaration, trace, equals and hash order.
     */
    @NotNull public final RawV_MOD_MASK virtualMods;

    @NotNull public final RawKEYCODE firstKeyExplicit;

    @CARD8 public final int nKeyExplicit;

    @NotNull public final RawKEYCODE firstModMapKey;

    @CARD8 public final int nModMapKeys;

    @NotNull public final RawKEYCODE firstVModMapKey;

    @CARD8 public final int nVModMapKeys;

    /**
     * Arguments follow the field order; neighbouring RawKEYCODE and int parameters share types, so
     * the compiler cannot tell them apart and callers must match positions exactly.
     */
    public RawXkbGetMapRequest(int clientIndex, long sequenceNumber, @NotNull RawDEVICE_SPEC deviceSpec, @NotNull RawSETofMapPart full, @NotNull RawSETofMapPart partial, int firstType, int nTypes, @NotNull RawKEYCODE firstKeySym, int nKeySyms, @NotNull RawKEYCODE firstKeyAct, int nKeyActs, @NotNull RawKEYCODE firstKeyBehavior, int nKeyBehaviors, @NotNull RawV_MOD_MASK virtualMods, @NotNull RawKEYCODE firstKeyExplicit, int nKeyExplicit, @NotNull RawKEYCODE firstModMapKey, int nModMapKeys, @NotNull RawKEYCODE firstVModMapKey, int nVModMapKeys) {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbGetMap, sequenceNumber);

        this.deviceSpec = deviceSpec;
        this.full = full;
        this.partial = partial;
        this.firstType = firstType;
        this.nTypes = nTypes;
        this.firstKeySym = firstKeySym;
        this.nKeySyms = nKeySyms;
        this.firstKeyAct = firstKeyAct;
        this.nKeyActs = nKeyActs;
        this.firstKeyBehavior = firstKeyBehavior;
        this.nKeyBehaviors = nKeyBehaviors;
        this.virtualMods = virtualMods;
        this.firstKeyExplicit = firstKeyExplicit;
        this.nKeyExplicit = nKeyExplicit;
        this.firstModMapKey = firstModMapKey;
        this.nModMapKeys = nModMapKeys;
        this.firstVModMapKey = firstVModMapKey;
        this.nVModMapKeys = nVModMapKeys;
    }

    @NotNull
    @Override
    public XkbGetMapRequest createRealRequest(Client client) {
        return new XkbGetMapRequest(client, this);
    }

    /**
     * Keycode starts, sets and the mask print through their own debugString, counts as decimals,
     * in the same order as the fields.
     */
    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        deviceSpec.debugString(t, "deviceSpec");
        full.debugString(t, "full");
        partial.debugString(t, "partial");
        t.decimal("firstType", firstType);
        t.decimal("nTypes", nTypes);
        firstKeySym.debugString(t, "firstKeySym");
        t.decimal("nKeySyms", nKeySyms);
        firstKeyAct.debugString(t, "firstKeyAct");
        t.decimal("nKeyActs", nKeyActs);
        firstKeyBehavior.debugString(t, "firstKeyBehavior");
        t.decimal("nKeyBehaviors", nKeyBehaviors);
        virtualMods.debugString(t, "virtualMods");
        firstKeyExplicit.debugString(t, "firstKeyExplicit");
        t.decimal("nKeyExplicit", nKeyExplicit);
        firstModMapKey.debugString(t, "firstModMapKey");
        t.decimal("nModMapKeys", nModMapKeys);
        firstVModMapKey.debugString(t, "firstVModMapKey");
        t.decimal("nVModMapKeys", nVModMapKeys);
    }

    /**
     * True for every instance, regardless of which map parts are set.
     */
    @Override
    public boolean isQuery() {
        return true;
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

        RawXkbGetMapRequest that = (RawXkbGetMapRequest) o;

        // Object fields use equals and counts use ==; the chain stops at the first mismatch.
        return deviceSpec.equals(that.deviceSpec)
                && full.equals(that.full)
                && partial.equals(that.partial)
                && firstType == that.firstType
                && nTypes == that.nTypes
                && firstKeySym.equals(that.firstKeySym)
                && nKeySyms == that.nKeySyms
                && firstKeyAct.equals(that.firstKeyAct)
                && nKeyActs == that.nKeyActs
                && firstKeyBehavior.equals(that.firstKeyBehavior)
                && nKeyBehaviors == that.nKeyBehaviors
                && virtualMods.equals(that.virtualMods)
                && firstKeyExplicit.equals(that.firstKeyExplicit)
                && nKeyExplicit == that.nKeyExplicit
                && firstModMapKey.equals(that.firstModMapKey)
                && nModMapKeys == that.nModMapKeys
                && firstVModMapKey.equals(that.firstVModMapKey)
                && nVModMapKeys == that.nVModMapKeys;
    }

    @Override
    public int hashCode() {
        // Eighteen multiply-and-add steps follow the superclass hash, so the base ends up
        // multiplied by 31^18 in wrapping int arithmetic; only the last field, nVModMapKeys, is
        // added without a multiplier.
        int result = super.hashCode();
        result = 31 * result + deviceSpec.hashCode();
        result = 31 * result + full.hashCode();
        result = 31 * result + partial.hashCode();
        result = 31 * result + firstType;
        result = 31 * result + nTypes;
        result = 31 * result + firstKeySym.hashCode();
        result = 31 * result + nKeySyms;
        result = 31 * result + firstKeyAct.hashCode();
        result = 31 * result + nKeyActs;
        result = 31 * result + firstKeyBehavior.hashCode();
        result = 31 * result + nKeyBehaviors;
        result = 31 * result + virtualMods.hashCode();
        result = 31 * result + firstKeyExplicit.hashCode();
        result = 31 * result + nKeyExplicit;
        result = 31 * result + firstModMapKey.hashCode();
        result = 31 * result + nModMapKeys;
        result = 31 * result + firstVModMapKey.hashCode();
        result = 31 * result + nVModMapKeys;
        return result;
    }
}
