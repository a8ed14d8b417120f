/*
 * Keeps the decoded arguments of an XkbGetCompatMap request: device spec, group set, the getAllSI
 * flag and the firstSI and nSI pair. createRealRequest gives these, together with the client, to
 * the request the server executes, traceExtensionRequestData writes them in declaration order, and
 * isQuery answers true for every instance. equals and hashCode cover the same five fields plus the
 * superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGroup;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbGetCompatMapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XkbGetCompatMap request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXkbGetCompatMapRequest extends RawExtensionRequest<XKeyboardOpCode> {

    @NotNull public final RawDEVICE_SPEC deviceSpec;

    @NotNull public final RawSETofGroup groups;

    /**
     * Held as a raw int and traced through XBoolean; nothing here relates it to firstSI or nSI,
     * which are kept as decoded.
     */
    @CARD8 @ENUM(XBoolean.class) public final int getAllSI;

    @CARD16 public final int firstSI;

    /**
     * Unsigned 16-bit on the wire; firstSI and nSI are stored independently, so their sum is not
     * checked against any limit here.
     */
    @CARD16 public final int nSI;

    /**
     * The constructor does no validation; X_KEYBOARD and XkbGetCompatMap are fixed as major and
     * minor opcode.
     */
    public RawXkbGetCompatMapRequest(int clientIndex, long sequenceNumber, @NotNull RawDEVICE_SPEC deviceSpec, @NotNull RawSETofGroup groups, int getAllSI, int firstSI, int nSI) {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbGetCompatMap, sequenceNumber);

        this.deviceSpec = deviceSpec;
        this.groups = groups;
        this.getAllSI = getAllSI;
        this.firstSI = firstSI;
        this.nSI = nSI;
    }

    @NotNull
    @Override
    public XkbGetCompatMapRequest createRealRequest(Client client) {
        return new XkbGetCompatMapRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        deviceSpec.debugString(t, "deviceSpec");
        groups.debugString(t, "groups");
        t.enumeration("getAllSI", getAllSI, XBoolean.class);
        t.decimal("firstSI", firstSI);
        t.decimal("nSI", nSI);
    }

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

        RawXkbGetCompatMapRequest that = (RawXkbGetCompatMapRequest) o;

        // groups and deviceSpec compare through their own equals; the three ints with ==.
        return deviceSpec.equals(that.deviceSpec)
                && groups.equals(that.groups)
                && getAllSI == that.getAllSI
                && firstSI == that.firstSI
                && nSI == that.nSI;
    }

    @Override
    public int hashCode() {
        // With a base hash h and all five fields hashing to 0, the result is 31^5 * h, so even a
        // zero field shifts the earlier terms.
        int result = super.hashCode();
        result = 31 * result + deviceSpec.hashCode();
        result = 31 * result + groups.hashCode();
        result = 31 * result + getAllSI;
        result = 31 * result + firstSI;
        result = 31 * result + nSI;
        return result;
    }
}
