/*
 * Holds one XInput2 ChangeCursor request as a window, a cursor and a device id, tagged with the
 * XINPUT major opcode and the ChangeCursor minor opcode. createRealRequest hands this object to an
 * XInput2ChangeCursorRequest for the given client. equals and hashCode fold the superclass state
 * in with these three fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2ChangeCursorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXInput2ChangeCursorRequest extends RawExtensionRequest<XInputOpCode>
{
    @NotNull public final RawWINDOW window;
    @NotNull public final RawCURSOR cursor;
    @CARD16 public final int deviceID;
    /**
     * This static field holds no request data and is excluded from equals and hashCode; its
     * annotation only marks a padding slot after deviceID.
     */
    @PAD16 private static final int pad= 0;


    public RawXInput2ChangeCursorRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window,
                                         @NotNull RawCURSOR cursor, int deviceID ) {
        super( clientIndex, OpCode.XINPUT, XInputOpCode.XInput2ChangeCursor, sequenceNumber );
        this.window = window;
        this.cursor = cursor;
        this.deviceID = deviceID;
    }


    @NotNull
    @Override
    public XInput2ChangeCursorRequest createRealRequest(Client client) {
        return new XInput2ChangeCursorRequest( client, this );
    }


    @Override
    public boolean equals(Object o) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }
        if ( !super.equals( o ) ) {
            return false;
        }

        RawXInput2ChangeCursorRequest that= (RawXInput2ChangeCursorRequest) o;

        // The primitive deviceID is compared before the object fields. window and cursor need no
        // null guard because both are declared NotNull.
        if ( deviceID != that.deviceID ) return false;
        if ( !cursor.equals( that.cursor ) ) return false;
        if ( !window.equals( that.window ) ) {
            return false;
        }

        return true;
    }


    @Override
    public int hashCode() {
        int result= super.hashCode();
        // This uses the usual 31-multiplier chain over the same three fields that equals checks,
        // so equal requests hash alike even though the fields are visited in a different order.
        result= 31 * result + window.hashCode();
        result= 31 * result + cursor.hashCode();
        result= 31 * result + deviceID;
        return result;
    }


    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The trace prints the window, then the cursor, then the device id.
        window.debugString( protocolDebugBuilder );
        cursor.debugString( protocolDebugBuilder );
        protocolDebugBuilder.decimal( "device-id", deviceID );
    }
}
