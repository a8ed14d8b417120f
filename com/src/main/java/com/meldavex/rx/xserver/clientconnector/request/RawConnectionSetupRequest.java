/*
 * Holds the opening connection-setup message: the byte order, the basic fields and the two
 * authorization byte arrays. The sequence number is fixed at zero, and the object becomes either a
 * ConnectionSetupSessionRequest or a ConnectionSetupRequest, depending on which factory method the
 * caller uses. traceRequestData prints byte order, versions, lengths and array contents, and
 * equals and hashCode compare array contents rather than array identity.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBYTE_ORDER;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_BASICS;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ConnectionSetupRequest;
import com.meldavex.rx.xserver.dix.request.ConnectionSetupSessionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawConnectionSetupRequest extends RawRequest {
    /**
     * Only these two byte-order values get a readable label when traced; any other value is
     * printed as a hex byte.
     */
    public static final int BYTE_ORDER_MSB = 0x42;
    public static final int BYTE_ORDER_LSB = 0x6C;

    @NotNull
    public final RawBYTE_ORDER rawByteOrder;

    @NotNull
    public final RawCONNECTION_BASICS basics;

    /**
     * Both arrays are stored as passed, so their sizes are not checked against nameLength and
     * dataLength in basics; tracing prints the lengths and the arrays side by side.
     */
    public final byte[] authorizationProtocolName;
    public final byte[] authorizationProtocolData;

    public RawConnectionSetupRequest(
            int threadID,
            @NotNull RawBYTE_ORDER rawByteOrder,
            @NotNull RawCONNECTION_BASICS basics,
            byte[] authorizationName,
            byte[] authorizationData
    ) {
        // The sequence number passed up is always 0L, whatever thread creates the request.
        super(threadID, 0L, OpCode.CONNECTION_SETUP);

        this.rawByteOrder = rawByteOrder;
        this.basics = basics;
        this.authorizationProtocolName = authorizationName;
        this.authorizationProtocolData = authorizationData;
    }

    @Override
    public ConnectionSetupSessionRequest createSessionRequest(SessionClient client) {
        return new ConnectionSetupSessionRequest(client, this);
    }

    @Override
    @NotNull
    public ConnectionSetupRequest createRealRequest(Client client) {
        return new ConnectionSetupRequest(client, this);
    }

    @Override
    protected String getRequestName() {
        return "ConnectionSetup";
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Two known values map to the labels "MSB First" and "LSB First"; the default branch keeps
        // any other byte visible in hex instead of dropping it.
        switch(this.rawByteOrder.rawByteOrder){
            case BYTE_ORDER_MSB:
                protocolDebugBuilder.description("byte-order", "MSB First");
                break;

            case BYTE_ORDER_LSB:
                protocolDebugBuilder.description("byte-order", "LSB First");
                break;

            default:
                protocolDebugBuilder.hexByte("byte-order", this.rawByteOrder.rawByteOrder);
                break;
        }

        // Versions and declared lengths come from basics and are all printed as hex shorts.
        protocolDebugBuilder.hexShort("major-version", this.basics.protocolMajorVersion);
        protocolDebugBuilder.hexShort("minor-version", this.basics.protocolMinorVersion);
        protocolDebugBuilder.hexShort("auth-name-length", this.basics.nameLength);
        protocolDebugBuilder.array("auth-name", this.authorizationProtocolName);
        protocolDebugBuilder.hexShort("auth-data-length", this.basics.dataLength);
        protocolDebugBuilder.array("auth-data", this.authorizationProtocolData);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawConnectionSetupRequest that = (RawConnectionSetupRequest) o;

        if (!basics.equals(that.basics)) return false;
        if (!rawByteOrder.equals(that.rawByteOrder)) return false;
        // Arrays.equals compares contents and treats two null arrays as equal; Arrays.hashCode
        // below returns 0 for null, so equal requests still hash alike.
        if (!Arrays.equals(authorizationProtocolData, that.authorizationProtocolData)) return false;
        return Arrays.equals(authorizationProtocolName, that.authorizationProtocolName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + rawByteOrder.hashCode();
        result = 31 * result + basics.hashCode();
        result = 31 * result + Arrays.hashCode(authorizationProtocolName);
        result = 31 * result + Arrays.hashCode(authorizationProtocolData);
        return result;
    }
}
