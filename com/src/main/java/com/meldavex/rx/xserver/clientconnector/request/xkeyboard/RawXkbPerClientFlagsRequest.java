/*
 * Holds the decoded fields of an XKB per-client-flags request, compares and hashes them by value,
 * writes them to a protocol trace, and turns into the dispatch-side request through
 * createRealRequest. The constructor sets every field once. It hands the X_KEYBOARD major opcode
 * and the XkbPerClientFlags minor opcode to the shared extension-request base.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbPerClientFlagsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXkbPerClientFlagsRequest extends RawExtensionRequest<XKeyboardOpCode>
{
    @CARD16
    public final int deviceSpec;
    /**
     * Being static, this value carries no per-request data, so equals and hashCode leave it out.
     */
    @PAD16
    public static final int pad = 0;
    @CARD32
    public final int change;
    @CARD32
    public final int value;
    @CARD32
    public final int controlsToChange;
    @CARD32
    public final int autoControls;
    @CARD32
    public final int autoCtrlValues;

    public RawXkbPerClientFlagsRequest(int clientIndex, long sequenceNumber, int deviceSpec, int change, int value, int controlsToChange, int autoControls, int autoCtrlValues)
    {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbPerClientFlags, sequenceNumber);
        this.deviceSpec = deviceSpec;
        this.change = change;
        this.value = value;
        this.controlsToChange = controlsToChange;
        this.autoControls = autoControls;
        this.autoCtrlValues = autoCtrlValues;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited state is compared first, so two requests with the same flag fields but a
        // different base state are not equal.
        if (!super.equals(o)) return false;

        RawXkbPerClientFlagsRequest that = (RawXkbPerClientFlagsRequest) o;

        if (autoCtrlValues != that.autoCtrlValues) return false;
        if (autoControls != that.autoControls) return false;
        if (change != that.change) return false;
        if (controlsToChange != that.controlsToChange) return false;
        if (deviceSpec != that.deviceSpec) return false;
        if (value != that.value) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Seeding with the base hash and folding in the same six fields that equals compares keeps
        // equal requests hashing alike; reordering these lines changes hash values but not
        // correctness.
        int result = super.hashCode();
        result = 31 * result + deviceSpec;
        result = 31 * result + change;
        result = 31 * result + value;
        result = 31 * result + controlsToChange;
        result = 31 * result + autoControls;
        result = 31 * result + autoCtrlValues;

        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Every field is printed as a decimal number, in the order the fields are declared.
        protocolDebugBuilder.decimal("device-spec", deviceSpec);
        protocolDebugBuilder.decimal("change", change);
        protocolDebugBuilder.decimal("value", value);
        protocolDebugBuilder.decimal("controls-to-change", controlsToChange);
        protocolDebugBuilder.decimal("auto-controls", autoControls);
        protocolDebugBuilder.decimal("auto-control-values", autoCtrlValues);
    }

    @Override
    public Request createRealRequest(Client client)
    {
        // The raw request stores only a client index, so the caller supplies the resolved Client,
        // and the real request reads its values from this object.
        return new XkbPerClientFlagsRequest(client, this);
    }
}
