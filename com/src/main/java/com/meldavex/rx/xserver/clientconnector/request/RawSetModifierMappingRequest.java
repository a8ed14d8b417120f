package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.SetModifierMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw SetModifierMapping request. values holds MAX_MODIFIER_TYPES groups of keycodesPerModifier
 * keycodes each, one group per modifier in order. With 2 keycodes per modifier, the third modifier
 * occupies indices 4 and 5.
 */
public class RawSetModifierMappingRequest extends RawRequest
    {
    // The keycodes are read from the request as CARD8 values and interpreted as KeyCodes as needed.

    // Carried in the detail byte of the request header.
    //
    @DETAIL
    public final int keycodesPerModifier;

    // Data interpreted according to description of X11 protocol SetModifierMapping request.
    //
    @OBJECT_ARRAY(value="com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass.MAX_MODIFIER_TYPES * that.keycodesPerModifier",
                    rawType=WireTypeEnum.CARD8
                    )
    public final int [] values;

    // Create a new RawSetModifierMappingRequest.
    //
    // @param clientId a non-negative integer that uniquely identifies the client connection
    // @param sequenceNumber non-negative integer that uniquely identifies this request in the client connection
    // @param keycodesPerModifier number of keycodes per modifier
    // @param values keycodes.  NOTE: this array is used directly, not copied.
    public RawSetModifierMappingRequest(int clientId, long sequenceNumber, int keycodesPerModifier, int [] values)
        {
        super(clientId, sequenceNumber, OpCode.SET_MODIFIER_MAPPING);
        this.keycodesPerModifier = keycodesPerModifier;
        // Because the caller's array is kept, later writes to it change what getKeyCode, equals
        // and hashCode return.
        this.values = values;
        }

    @Override
    public int getDetail()
        {
        // keycodesPerModifier travels in the header detail byte.
        return keycodesPerModifier;
        }

    // Get the CARD8 value (interpreted as a KeyCode) at the specified index.
    //
    // @param index the index of the keycode to extract
    // @return the CARD8 value as an integer
    public int getKeyCode(int index)
        {
        // index must lie between 0 and getNKeyCodes() - 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return values[index];
        }

    // Get the total number of keycodes that were included in the request
    //
    // @return total number of keycodes
    public int getNKeyCodes()
        {
        // Counts the array itself, not MAX_MODIFIER_TYPES * keycodesPerModifier. The two agree
        // only when values was sized by that expression.
        return values.length;
        }

    @Override
    @NotNull
    public SetModifierMappingRequest createRealRequest(Client client)
        {
        return new SetModifierMappingRequest(client, this);
        }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
        {
        protocolDebugBuilder.decimal("keycodes-per-modifier", keycodesPerModifier);
        protocolDebugBuilder.array("list of KeyCodes", values);
        }

    @Override
    public boolean equals(@Nullable Object o)
        {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSetModifierMappingRequest that = (RawSetModifierMappingRequest) o;

        return keycodesPerModifier == that.keycodesPerModifier
                && Arrays.equals(values, that.values);
        }

    @Override
    public int hashCode()
        {
        int result = super.hashCode();
        result = 31 * result + keycodesPerModifier;
        result = 31 * result + Arrays.hashCode(values);
        return result;
        }
    }
