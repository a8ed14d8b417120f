/*
 * Holds a decoded ConvertSelection request: the requesting window, three atoms for selection,
 * target and property, and a timestamp. createRealRequest wraps it in a ConvertSelectionRequest
 * for a client, traceRequestData prints each field, hasTime reports that a timestamp is carried,
 * and equals and hashCode cover the superclass state plus all five fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ConvertSelectionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawConvertSelectionRequest extends RawRequest {
    @NotNull
    public final RawWINDOW window;

    /**
     * Each of the three atom fields names a distinct cacheName, which keeps the three roles apart
     * even when one atom value appears in more than one of them.
     */
    @AUTO_CACHE(cacheName = "convertSelectionSelectionAtomCache")
    @NotNull
    public final RawATOM selection;

    @AUTO_CACHE(cacheName = "convertSelectionTargetAtomCache")
    @NotNull
    public final RawATOM target;

    @AUTO_CACHE(cacheName = "convertSelectionPropertyAtomCache")
    @NotNull
    public final RawATOM property;

    @NotNull
    public final RawTIMESTAMP timestamp;

    public RawConvertSelectionRequest(
            int threadID,
            long sequenceNumber,
            @NotNull RawWINDOW window,
            @NotNull RawATOM selection,
            @NotNull RawATOM target,
            @NotNull RawATOM property,
            @NotNull RawTIMESTAMP timestamp
    ) {
        // The opcode is fixed to CONVERT_SELECTION, so callers pass only thread, sequence number
        // and the five payload fields.
        super(threadID, sequenceNumber, OpCode.CONVERT_SELECTION);

        this.window = window;
        this.selection = selection;
        this.target = target;
        this.property = property;
        this.timestamp = timestamp;
    }

    @Override
    @NotNull
    public ConvertSelectionRequest createRealRequest(Client client) {
        return new ConvertSelectionRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        this.window.debugString(protocolDebugBuilder, "window");
        this.selection.debugString(protocolDebugBuilder, "selection");
        this.target.debugString(protocolDebugBuilder, "target");
        this.property.debugString(protocolDebugBuilder, "property");
        // Unlike the other four fields, the timestamp is traced without a label argument.
        this.timestamp.debugString(protocolDebugBuilder);
    }

    /**
     * Returns true unconditionally, matching the non-null timestamp field that every instance
     * holds.
     */
    @Override
    public boolean hasTime() {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawConvertSelectionRequest that = (RawConvertSelectionRequest) o;

        // The order of comparison here differs from hashCode's, which does no harm because both
        // cover the same five fields.
        if (!property.equals(that.property)) return false;
        if (!selection.equals(that.selection)) return false;
        if (!target.equals(that.target)) return false;
        if (!timestamp.equals(that.timestamp)) return false;
        return window.equals(that.window);
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in each field with a multiply-by-31 step, so
        // any change to one atom changes the result.
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + selection.hashCode();
        result = 31 * result + target.hashCode();
        result = 31 * result + property.hashCode();
        result = 31 * result + timestamp.hashCode();
        return result;
    }
}
