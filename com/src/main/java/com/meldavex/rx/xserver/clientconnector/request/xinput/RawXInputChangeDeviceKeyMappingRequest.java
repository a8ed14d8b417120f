/*
 * Holds the arguments of an XInput ChangeDeviceKeyMapping request: a device id, the first keycode,
 * a keycode count, the keysyms per keycode and the flat keysym list. The constructor fixes the
 * XINPUT major opcode and the ChangeDeviceKeyMapping minor opcode in the superclass.
 * createRealRequest passes this object and the Client to XInputChangeDeviceKeyMappingRequest, and
 * tracing prints every field. equals and hashCode compare the keysym array by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputChangeDeviceKeyMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputChangeDeviceKeyMappingRequest extends RawExtensionRequest<XInputOpCode> {

    @CARD8
    public final byte id;

    @NotNull
    public final RawKEYCODE firstKeyCode;

    @INT8
    public final int keycodeCount;

    @CARD8
    public final int keysymsPerKeycode;

    /**
     * The annotation sizes the list as keycodeCount times keysymsPerKeycode, so 3 keycodes with 2
     * keysyms each give 6 CARD32 entries.
     */
    @OBJECT_ARRAY(value = "that.keycodeCount * that.keysymsPerKeycode", rawType = WireTypeEnum.CARD32, compressOptions = "32, 8")
    public final int[] listOfKeysyms;

    /**
     * Here keysymsPerKeycode comes before keycodeCount, the reverse of the field order, so callers
     * must pass the two in this order.
     */
    public RawXInputChangeDeviceKeyMappingRequest(
        int clientIndex, long sequenceNumber, byte devId, @NotNull RawKEYCODE firstKeyCode, int keysymsPerKeycode, int keycodeCount, int[] listOfKeysyms
    ) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputChangeDeviceKeyMapping, sequenceNumber);
        this.id = devId;
        this.keycodeCount = keycodeCount;
        this.firstKeyCode = firstKeyCode;
        this.keysymsPerKeycode = keysymsPerKeycode;
        this.listOfKeysyms = listOfKeysyms;
    }

    @NotNull
    @Override
    public XInputChangeDeviceKeyMappingRequest createRealRequest(Client client) {
        return new XInputChangeDeviceKeyMappingRequest(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Fields print in the order id, count, first keycode, keysyms-per-keycode, list, which
        // differs from the declaration order.
        protocolDebugBuilder.decimal("device id", id);
        protocolDebugBuilder.decimal("keycode-count", keycodeCount);
        firstKeyCode.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("keysyms-per-keycode", keysymsPerKeycode);
        protocolDebugBuilder.array("list of KeySyms", listOfKeysyms);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputChangeDeviceKeyMappingRequest that = (RawXInputChangeDeviceKeyMappingRequest) o;

        if (id != that.id) return false;
        if (keycodeCount != that.keycodeCount) return false;
        if (keysymsPerKeycode != that.keysymsPerKeycode) return false;
        if (!firstKeyCode.equals(that.firstKeyCode)) return false;
        // Arrays.equals compares the keysym lists by content, and two null arrays count as equal.
        return Arrays.equals(listOfKeysyms, that.listOfKeysyms);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) id;
        result = 31 * result + firstKeyCode.hashCode();
        result = 31 * result + keycodeCount;
        result = 31 * result + keysymsPerKeycode;
        // Arrays.hashCode returns 0 for a null array, so no explicit null check is needed here.
        result = 31 * result + Arrays.hashCode(listOfKeysyms);
        return result;
    }
}
