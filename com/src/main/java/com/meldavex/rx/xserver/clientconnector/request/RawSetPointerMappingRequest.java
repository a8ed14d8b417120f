package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.SetPointerMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw SetPointerMapping request. The map length travels in the header detail byte and the map
 * bytes in the body.
 */
public class RawSetPointerMappingRequest extends RawRequest
    {
    // Carried in the detail byte of the request header.
    //
    @DETAIL
    public final int lengthOfMap;

    // Data interpreted according to description of X11 protocol SetPointerMapping request.
    //
    @BYTE_ARRAY("that.lengthOfMap")
    public final byte [] map;

    // Create a new RawSetPointerMappingRequest.
    //
    // @param clientId a non-negative integer that uniquely identifies the client connection
    // @param sequenceNumber non-negative integer that uniquely identifies this request in the client connection
    // @param lengthOfMap number of bytes per mapping
    // @param map byte values per mapping             LISTofCARD8
    public RawSetPointerMappingRequest(int clientId, long sequenceNumber, int lengthOfMap, byte [] map)
        {
        super(clientId, sequenceNumber, OpCode.SET_POINTER_MAPPING);
        this.lengthOfMap = lengthOfMap;
        // The array is kept, not copied, so later writes by the caller show through getMapByte,
        // equals and hashCode.
        this.map = map;
        }

    // Get the byte at {@code index} index of map list.
    //
    // @param index the index of the map byte of interest
    // @return the byte at {@code index} index
    public byte getMapByte(int index)
        {
        // Java bytes are signed, so a CARD8 above 127 comes back negative. For example, 200 reads
        // as -56, and masking with 0xFF restores 200.
        return map[index];
        }

    @Override
    public int getDetail()
        {
        // Returns lengthOfMap so header code sees the detail byte.
        return lengthOfMap;
        }

    @Override
    public SetPointerMappingRequest createRealRequest(Client client)
        {
        return new SetPointerMappingRequest(client, this);
        }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
        {
        protocolDebugBuilder.decimal("length of map", lengthOfMap);
        // Traces map as stored, so the output follows map.length rather than lengthOfMap when the
        // two differ.
        protocolDebugBuilder.array("map", map);
        }

    @Override
    public boolean equals(@Nullable Object o)
        {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSetPointerMappingRequest that = (RawSetPointerMappingRequest) o;

        return lengthOfMap == that.lengthOfMap
                && Arrays.equals(map, that.map);
        }

    @Override
    public int hashCode()
        {
        int result = super.hashCode();
        result = 31 * result + lengthOfMap;
        result = 31 * result + Arrays.hashCode(map);
        return result;
        }
    }
