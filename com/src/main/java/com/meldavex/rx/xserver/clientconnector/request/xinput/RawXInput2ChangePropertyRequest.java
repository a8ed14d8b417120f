/*
 * Holds one XInput2 ChangeProperty request: the device, the property and type atoms, the mode, and
 * a unit count with a data array whose element width depends on format. createRealRequest hands
 * this object to an XInput2ChangePropertyRequest for the client. The trace prints the scalar
 * fields, stores the property atom in the builder's context, and then asks
 * PropertyTypeDebugFactory for a formatter chosen from the type and format to print the data.
 * equals and hashCode cover every field, including data, through its own equals and hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2ChangePropertyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.PropertyTypeDebugFactory;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInput2ChangePropertyRequest extends RawExtensionRequest<XInputOpCode>
{
    /**
     * The value is stored in a signed short, and widening in hashCode and the trace keeps the
     * sign, so a wire value of 65535 reads back as -1.
     */
    @CARD16 public final short deviceId;
    @CARD8 public final int mode;
    @CARD8 public final int format;
    @NotNull public final RawATOM propertyID;
    @NotNull public final RawATOM typeID;
    @CARD32 public final int nUnits;

    /**
     * format picks the element type of data. With 8 the array holds nUnits CARD8 values with
     * padding, with 16 it holds nUnits CARD16 values with padding, and with 32 it holds nUnits
     * CARD32 values with the pad flag off. For example, format 16 with nUnits 3 yields three
     * CARD16 elements.
     */
    @VARIABLE_FORMAT_ARRAY( switchExpr= "that.format",
                            cases= {
                                      @VARIABLE_FORMAT_ARRAY_CASE( value= 8,
                                                                   objectArray= @OBJECT_ARRAY( value= "that.nUnits",
                                                                                               rawType= WireTypeEnum
                                                                                                              .CARD8,
                                                                                               pad= true ) ),
                                      @VARIABLE_FORMAT_ARRAY_CASE( value= 16,
                                                                   objectArray= @OBJECT_ARRAY( value= "that.nUnits",
                                                                                               rawType= WireTypeEnum
                                                                                                              .CARD16,
                                                                                               pad= true ) ),
                                      @VARIABLE_FORMAT_ARRAY_CASE( value= 32,
                                                                   objectArray= @OBJECT_ARRAY( value= "that.nUnits",
                                                                                               rawType= WireTypeEnum
                                                                                                              .CARD32,
                                                                                               pad= false ) )
                                    } )
    @DoNotCountReferencesInEqualsHashCode public final Serializable data;


    public RawXInput2ChangePropertyRequest(int clientIndex, long sequenceNumber, short deviceId, int mode, int format,
                                           @NotNull RawATOM propertyID, @NotNull RawATOM typeID, int nUnits,
                                           @Nullable Serializable data ) {
        super( clientIndex, OpCode.XINPUT, XInputOpCode.XInput2ChangeProperty, sequenceNumber );
        this.propertyID = propertyID;
        this.typeID = typeID;
        this.deviceId = deviceId;
        this.format = format;
        this.mode = mode;
        this.nUnits = nUnits;
        this.data = data;
    }


    @NotNull
    @Override
    public XInput2ChangePropertyRequest createRealRequest(Client client) {
        return new XInput2ChangePropertyRequest( client, this );
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal( "deviceId", deviceId );
        propertyID.debugString( protocolDebugBuilder, "property" );
        typeID.debugString( protocolDebugBuilder, "type" );
        // mode is masked with Mask.BYTE_MASK before it is looked up in PropertyMode.
        protocolDebugBuilder.enumeration( "mode", mode &Mask.BYTE_MASK, PropertyMode.class );
        protocolDebugBuilder.decimal( "format", format );
        protocolDebugBuilder.decimal( "data length", nUnits );
        // The property atom goes into the shared context before build runs, because build receives
        // that context and can then use the property when it formats the data.
        protocolDebugBuilder.getContext().propertyName= propertyID;
        // The formatter is chosen from typeID and format. It then prints data under the "-- data
        // --" heading.
        PropertyTypeDebugFactory.build( protocolDebugBuilder.getContext(), typeID, format, data ).debug(
                protocolDebugBuilder, "-- data --" );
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

        RawXInput2ChangePropertyRequest that= (RawXInput2ChangePropertyRequest) o;

        if ( deviceId != that.deviceId ) return false;
        if ( format != that.format ) return false;
        if ( mode != that.mode ) return false;
        if ( nUnits != that.nUnits ) return false;
        if ( !propertyID.equals( that.propertyID ) ) return false;
        if ( !typeID.equals( that.typeID ) ) {
            return false;
        }
        // This is null-safe because the constructor accepts a null data value; two requests
        // without data compare equal.
        return ( data != null ) ? data.equals( that.data ) : that.data == null;

    }


    @Override
    public int hashCode() {
        int result= super.hashCode();
        result= 31 * result + propertyID.hashCode();
        result= 31 * result + typeID.hashCode();
        result= 31 * result + deviceId;
        result= 31 * result + format;
        result= 31 * result + mode;
        result= 31 * result + nUnits;
        // A null data value adds 0, which matches equals treating two nulls as equal.
        result= 31 * result + ( ( data != null ) ? data.hashCode() : 0 );
        return result;
    }
}
