/*
 * Holds one decoded XInput2 AllowEvents request as immutable fields, tagged through the superclass
 * with the XINPUT major opcode and the XInput2AllowEvents minor opcode. The field annotations
 * describe the wire layout, and touchID and grabWindow exist only when requestLength exceeds 3.
 * The trace method tests that same condition again. createRealRequest passes this object to an
 * XInput2AllowEventsRequest for the given client. equals and hashCode cover every instance field
 * plus the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAMS;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawIntegerParam;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XIDeviceMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2AllowEventsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInput2AllowEventsRequest extends RawExtensionRequest<XInputOpCode>
{
    @NotNull public final RawTIMESTAMP time;
    @CARD16 public final int deviceID;
    @ENUM(XIDeviceMode.class) public final int mode;
    /**
     * Being static, this carries no per-request data and stays out of equals and hashCode; its
     * annotation only marks a padding slot after mode in the layout.
     */
    @PAD8 private static final int pad= 0;
    @PARAMS("length") @NotNull public final RawIntegerParam requestLength;
    /**
     * The condition reads requestLength, which is declared above. With a length of 4 both touch
     * fields are present; with a length of 3 they are absent, and grabWindow may then be null.
     */
    @IF("that.requestLength.value > 3") @CARD32 public final int touchID;
    @IF("that.requestLength.value > 3") @Nullable public final RawWINDOW grabWindow;


    public RawXInput2AllowEventsRequest(int clientIndex, long sequenceNumber, @NotNull RawTIMESTAMP time,
                                        int deviceID, int mode, @NotNull RawIntegerParam requestLength,
                                        int touchID, @Nullable RawWINDOW grabWindow) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2AllowEvents, sequenceNumber );
        this.time = time;
        this.deviceID = deviceID;
        this.mode = mode;
        this.requestLength = requestLength;
        this.touchID = touchID;
        this.grabWindow = grabWindow;
    }


    @NotNull
    @Override
    public XInput2AllowEventsRequest createRealRequest(Client client) {
        return new XInput2AllowEventsRequest( client, this );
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

        RawXInput2AllowEventsRequest that= (RawXInput2AllowEventsRequest) o;

        if ( deviceID != that.deviceID ) return false;
        if ( mode != that.mode ) return false;
        if ( touchID != that.touchID ) return false;
        if ( !requestLength.equals( that.requestLength ) ) return false;
        if ( !time.equals( that.time ) ) {
            return false;
        }
        // Null-safe because grabWindow is nullable in the short form; two requests that both lack
        // it compare equal.
        return ( grabWindow != null ) ? grabWindow.equals( that.grabWindow ) : that.grabWindow == null;

    }


    @Override
    public int hashCode() {
        int result= super.hashCode();
        result= 31 * result + time.hashCode();
        result= 31 * result + deviceID;
        result= 31 * result + mode;
        result= 31 * result + requestLength.hashCode();
        result= 31 * result + touchID;
        // A null grabWindow adds 0, which matches equals treating two nulls as equal.
        result= 31 * result + ( ( grabWindow != null ) ? grabWindow.hashCode() : 0 );
        return result;
    }


    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        time.debugString( protocolDebugBuilder );
        protocolDebugBuilder.decimal( "device-id", deviceID );
        protocolDebugBuilder.enumeration( "mode", mode, XIDeviceMode.class );

        // This mirrors the IF condition on the fields, so touch data is traced only when it was
        // present. The assert states that grabWindow is set whenever the length exceeds 3.
        if ( requestLength.value > 3 ) {
            protocolDebugBuilder.decimal( "touch-id", touchID );
            assert grabWindow != null;
            grabWindow.debugString( protocolDebugBuilder );
        }
    }
}
