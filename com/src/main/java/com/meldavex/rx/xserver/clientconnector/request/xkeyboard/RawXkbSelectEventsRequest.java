/*
 * Holds a decoded XKB select-events request. Its optional detail fields are present or null
 * depending on a details mask computed from the event-type sets. The field annotations describe
 * that dependency. Each optional pair has an IF expression that calls isDetailPresent on
 * detailsMask, and the trailing padding length comes from getPadLength over the same mask. equals
 * and hashCode compare every field, treating a null optional field as equal only to null. The
 * trace method prints the sets in a fixed order, and createRealRequest wraps this object for
 * dispatch.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAMS;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawIntegerParam;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofAXNDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofBellDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofControls;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofEVENT_TYPE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNKNDetails;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNameDetail16;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofStatePart;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.XkbMinorEventCode;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbSelectEventsRequest;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXkbSelectEventsRequest extends RawExtensionRequest<XKeyboardOpCode>
{
    @NotNull
    public final RawDEVICE_SPEC deviceSpec;
    @NotNull
    public final RawSETofEVENT_TYPE affectWhich;
    @NotNull
    public final RawSETofEVENT_TYPE clear;
    @NotNull
    public final RawSETofEVENT_TYPE selectAll;
    @NotNull
    public final RawSETofMapPart affectMap;
    @NotNull
    public final RawSETofMapPart map;
    /**
     * The mask keeps only the bits of affectWhich that are in neither clear nor selectAll, with
     * the map-notify bit always removed. For example, if affectWhich holds the state and bell bits
     * and clear holds the bell bit, only the state bit survives, so only the state pair below is
     * expected. The map bit is removed because affectMap and map are carried unconditionally
     * rather than as a detail pair.
     */
    @PARAMS("that.affectWhich.getValue() & (~Enumerations.mask(XkbMapNotify)) & (~that.clear.getValue()) & (~that.selectAll.getValue())")
    @NotNull
    public final RawIntegerParam detailsMask;

    /**
     * Each affected/values pair is filled only when its event bit is set in detailsMask and is
     * null otherwise. The include and staticImport settings make the bare event-code names usable
     * inside the condition expressions.
     */
    @Nullable
    @IF(value = "RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbNewKeyboardNotify)", include = XkbMinorEventCode.class, staticImport = true)
    public final RawSETofNKNDetails nknAffected;
    @Nullable
    @IF(value = "RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbNewKeyboardNotify)", include = Enumerations.class)
    public final RawSETofNKNDetails nknValues;

    @Nullable
    @IF("RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbStateNotify)")
    public final RawSETofStatePart stateAffected;
    @Nullable
    @IF("RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbStateNotify)")
    public final RawSETofStatePart stateValues;

    @Nullable
    @IF("RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbControlsNotify)")
    public final RawSETofControls controlsAffected;
    @Nullable
    @IF("RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbControlsNotify)")
    public final RawSETofControls controlsValues;

    @Nullable
    @IF("RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbNamesNotify)")
    public final RawSETofNameDetail16 namesAffected;
    @Nullable
    @IF("RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbNamesNotify)")
    public final RawSETofNameDetail16 namesValues;

    @Nullable
    @IF("RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbBellNotify)")
    public final RawSETofBellDetail bellAffected;
    @Nullable
    @IF("RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbBellNotify)")
    public final RawSETofBellDetail bellValues;

    @Nullable
    @IF("RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbAccessXNotify)")
    public final RawSETofAXNDetail axnAffected;
    @Nullable
    @IF("RawXkbSelectEventsRequest.isDetailPresent(that.detailsMask, XkbAccessXNotify)")
    public final RawSETofAXNDetail axnValues;

    /**
     * The padding length is not fixed; it follows the combined length of whichever detail pairs
     * detailsMask selects.
     */
    @PAD("RawXkbSelectEventsRequest.getPadLength(that.detailsMask)")
    private static final int pad = 0;

    /**
     * Callers must pass a non-null affected/values pair exactly when the matching bit is set in
     * detailsMask, because traceExtensionRequestData asserts on those pairs under that condition.
     */
    public RawXkbSelectEventsRequest(int clientIndex, long sequenceNumber, @NotNull RawDEVICE_SPEC deviceSpec, @NotNull RawSETofEVENT_TYPE affectWhich, @NotNull RawSETofEVENT_TYPE clear, @NotNull RawSETofEVENT_TYPE selectAll, @NotNull RawSETofMapPart affectMap, @NotNull RawSETofMapPart map,
                                     @NotNull RawIntegerParam detailsMask, @Nullable RawSETofNKNDetails nknAffected, @Nullable RawSETofNKNDetails nknValues,
                                     @Nullable RawSETofStatePart stateAffected, @Nullable RawSETofStatePart stateValues,
                                     @Nullable RawSETofControls controlsAffected, @Nullable RawSETofControls controlsValues,
                                     @Nullable RawSETofNameDetail16 namesAffected, @Nullable RawSETofNameDetail16 namesValues,
                                     @Nullable RawSETofBellDetail bellAffected, @Nullable RawSETofBellDetail bellValues,
                                     @Nullable RawSETofAXNDetail axnAffected, @Nullable RawSETofAXNDetail axnValues)
    {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbSelectEvents, sequenceNumber);

        this.deviceSpec = deviceSpec;
        this.affectWhich = affectWhich;
        this.clear = clear;
        this.selectAll = selectAll;
        this.affectMap = affectMap;
        this.map = map;
        this.detailsMask = detailsMask;
        this.nknAffected = nknAffected;
        this.nknValues = nknValues;
        this.stateAffected = stateAffected;
        this.stateValues = stateValues;
        this.controlsAffected = controlsAffected;
        this.controlsValues = controlsValues;
        this.namesAffected = namesAffected;
        this.namesValues = namesValues;
        this.bellAffected = bellAffected;
        this.bellValues = bellValues;
        this.axnAffected = axnAffected;
        this.axnValues = axnValues;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Header state from the base class is checked before any field of this request.
        if (!super.equals(o)) return false;

        RawXkbSelectEventsRequest that = (RawXkbSelectEventsRequest) o;

        if (!affectMap.equals(that.affectMap)) return false;
        if (!affectWhich.equals(that.affectWhich)) return false;
        if (!clear.equals(that.clear)) return false;
        if (!detailsMask.equals(that.detailsMask)) return false;
        if (!deviceSpec.equals(that.deviceSpec)) return false;
        if (!map.equals(that.map)) return false;
        if (!selectAll.equals(that.selectAll)) return false;
        // Nullable detail fields use a null-aware test, so two requests that both omit a pair
        // still compare equal on it.
        if (axnAffected != null ? !axnAffected.equals(that.axnAffected) : that.axnAffected != null) return false;
        if (axnValues != null ? !axnValues.equals(that.axnValues) : that.axnValues != null) return false;
        if (bellAffected != null ? !bellAffected.equals(that.bellAffected) : that.bellAffected != null) return false;
        if (bellValues != null ? !bellValues.equals(that.bellValues) : that.bellValues != null) return false;
        if (namesAffected != null ? !namesAffected.equals(that.namesAffected) : that.namesAffected != null)
            return false;
        if (namesValues != null ? !namesValues.equals(that.namesValues) : that.namesValues != null) return false;
        if (controlsAffected != null ? !controlsAffected.equals(that.controlsAffected) : that.controlsAffected != null)
            return false;
        if (controlsValues != null ? !controlsValues.equals(that.controlsValues) : that.controlsValues != null)
            return false;
        if (nknAffected != null ? !nknAffected.equals(that.nknAffected) : that.nknAffected != null) return false;
        if (nknValues != null ? !nknValues.equals(that.nknValues) : that.nknValues != null) return false;
        if (stateAffected != null ? !stateAffected.equals(that.stateAffected) : that.stateAffected != null)
            return false;
        if (stateValues != null ? !stateValues.equals(that.stateValues) : that.stateValues != null) return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + deviceSpec.hashCode();
        result = 31 * result + affectWhich.hashCode();
        result = 31 * result + clear.hashCode();
        result = 31 * result + selectAll.hashCode();
        result = 31 * result + affectMap.hashCode();
        result = 31 * result + map.hashCode();
        result = 31 * result + detailsMask.hashCode();
        // An absent detail field adds 0, which matches equals treating two nulls as equal.
        result = 31 * result + (nknAffected != null ? nknAffected.hashCode() : 0);
        result = 31 * result + (nknValues != null ? nknValues.hashCode() : 0);
        result = 31 * result + (stateAffected != null ? stateAffected.hashCode() : 0);
        result = 31 * result + (stateValues != null ? stateValues.hashCode() : 0);
        result = 31 * result + (controlsAffected != null ? controlsAffected.hashCode() : 0);
        result = 31 * result + (controlsValues != null ? controlsValues.hashCode() : 0);
        result = 31 * result + (namesAffected != null ? namesAffected.hashCode() : 0);
        result = 31 * result + (namesValues != null ? namesValues.hashCode() : 0);
        result = 31 * result + (bellAffected != null ? bellAffected.hashCode() : 0);
        result = 31 * result + (bellValues != null ? bellValues.hashCode() : 0);
        result = 31 * result + (axnAffected != null ? axnAffected.hashCode() : 0);
        result = 31 * result + (axnValues != null ? axnValues.hashCode() : 0);
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // The device spec and the three event-type sets are always traced; the detail pairs follow
        // only when their bit is present.
        deviceSpec.debugString(protocolDebugBuilder);
        affectWhich.debugString(protocolDebugBuilder, "affect-which");
        clear.debugString(protocolDebugBuilder, "clear");
        selectAll.debugString(protocolDebugBuilder, "select-all");

        // The asserts restate the constructor rule that a set bit means both fields of the pair
        // are non-null. With assertions disabled, a broken request would instead fail with a
        // NullPointerException on the next call.
        if (isDetailPresent(detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify))
        {
            assert nknAffected != null;
            nknAffected.debugString(protocolDebugBuilder, "affect-nkn");
            assert nknValues != null;
            nknValues.debugString(protocolDebugBuilder, "nkn");
        }

        // The map pair is traced when affectWhich contains the map bit, not detailsMask, because
        // detailsMask never carries that bit and the map fields are always present.
        if (affectWhich.hasAny(XkbMinorEventCode.XkbMapNotify))
        {
            affectMap.debugString(protocolDebugBuilder, "affect-map");
            map.debugString(protocolDebugBuilder, "map");
        }

        if (isDetailPresent(detailsMask, XkbMinorEventCode.XkbStateNotify))
        {
            assert stateAffected != null;
            stateAffected.debugString(protocolDebugBuilder, "affect-state");
            assert stateValues != null;
            stateValues.debugString(protocolDebugBuilder, "state");
        }

        if (isDetailPresent(detailsMask, XkbMinorEventCode.XkbControlsNotify))
        {
            assert controlsAffected != null;
            controlsAffected.debugString(protocolDebugBuilder, "affect-controls");
            assert controlsValues != null;
            controlsValues.debugString(protocolDebugBuilder, "controls");
        }

        if (isDetailPresent(detailsMask, XkbMinorEventCode.XkbNamesNotify))
        {
            assert namesAffected != null;
            namesAffected.debugString(protocolDebugBuilder, "affect-names");
            assert namesValues != null;
            namesValues.debugString(protocolDebugBuilder, "names");
        }

        if (isDetailPresent(detailsMask, XkbMinorEventCode.XkbBellNotify))
        {
            assert bellAffected != null;
            bellAffected.debugString(protocolDebugBuilder, "affect-bell");
            assert bellValues != null;
            bellValues.debugString(protocolDebugBuilder, "bell");
        }

        if (isDetailPresent(detailsMask, XkbMinorEventCode.XkbAccessXNotify))
        {
            assert axnAffected != null;
            axnAffected.debugString(protocolDebugBuilder, "affect-accessX");
            assert axnValues != null;
            axnValues.debugString(protocolDebugBuilder, "accessX");
        }
    }

    @Override
    public Request createRealRequest(Client client)
    {
        // The real request receives the resolved client and reads its values from this raw object.
        return new XkbSelectEventsRequest(client, this);
    }

    /**
     * The result is true when the given event's bit from Enumerations.mask is set in the mask
     * value. For example, a mask holding only the state and bell bits returns true for
     * XkbStateNotify and false for XkbControlsNotify. The annotation expressions and the trace
     * both rely on this check.
     */
    public static boolean isDetailPresent(RawIntegerParam detailsMask, XkbMinorEventCode xkbEventType)
    {
        return (detailsMask.value & Enumerations.mask(xkbEventType)) != 0;
    }

    /**
     * Each event code set in detailsMask contributes its detail length. The total goes to
     * XByteBuffer.pad, whose result becomes the padding length. When the mask is empty the loop
     * does nothing, so the result is XByteBuffer.pad(0).
     */
    public static int getPadLength(RawIntegerParam detailsMask)
    {
        int length = 0;

        // The mask value is turned into the set of matching event codes, so each set bit adds its
        // code's length once.
        for (XkbMinorEventCode xkbEventCode : Enumerations.<XkbMinorEventCode>toEnumSet(XkbMinorEventCode.class, detailsMask.value))
            length += xkbEventCode.getSelectEventsDetailLength();

        return XByteBuffer.pad(length);
    }
}
