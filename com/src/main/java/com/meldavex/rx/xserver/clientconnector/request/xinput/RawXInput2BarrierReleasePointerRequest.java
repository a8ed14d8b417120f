/*
 * Holds one XInput2 BarrierReleasePointer request as a count plus an array of barrier-release
 * entries, tagged with the XINPUT major opcode and its minor opcode. equals and hashCode compare
 * the array by element content, not by reference. The trace prints the count, then each entry
 * under its own index label.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_BARRIER_RELEASE_POINTER_INFO;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawXInput2BarrierReleasePointerRequest extends RawExtensionRequest<XInputOpCode>
{
    @CARD32 public final int numBarriers;
    /**
     * The OBJECT_ARRAY expression takes the element count on the wire from numBarriers. The
     * constructor stores both values exactly as given.
     */
    @NotNull @OBJECT_ARRAY( "that.numBarriers" ) public final RawXI_BARRIER_RELEASE_POINTER_INFO barriers[];


    public RawXInput2BarrierReleasePointerRequest(int clientIndex, long sequenceNumber, int numBarriers,
                                                  @NotNull RawXI_BARRIER_RELEASE_POINTER_INFO barriers[] ) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2BarrierReleasePointer, sequenceNumber );
        this.numBarriers = numBarriers;
        this.barriers = barriers;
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

        RawXInput2BarrierReleasePointerRequest that= (RawXInput2BarrierReleasePointerRequest) o;

        if ( numBarriers != that.numBarriers ) return false;
        // Arrays.equals compares the arrays element by element using each entry's equals, so two
        // separately decoded but identical requests are equal.
        return Arrays.equals( barriers, that.barriers );

    }


    @Override
    public int hashCode() {
        int result= super.hashCode();
        result= 31 * result + numBarriers;
        // Arrays.hashCode hashes element contents, which keeps hashCode consistent with the
        // element-wise equals above.
        result= 31 * result + Arrays.hashCode( barriers );
        return result;
    }


    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal( "num-barriers", numBarriers );
        // The builder calls the callback once per element with its index. For two barriers the
        // labels read "--- barrier 0 ---" and "--- barrier 1 ---", each followed by that entry's
        // own debug output.
        protocolDebugBuilder.iteration( "masks", barriers,
                new IArrayElementDebug() {
                    @Override
                    public void debugElement(int i, Object o) {
                        protocolDebugBuilder.label( "--- barrier " + i + " ---" );
                        final RawXI_BARRIER_RELEASE_POINTER_INFO barrier= (RawXI_BARRIER_RELEASE_POINTER_INFO) o;
                        barrier.debugString( protocolDebugBuilder );
                    }
                } );
    }
}
