/*
 * Holds one XInput2 ChangeHierarchy request as a change count, padding and an array of
 * hierarchy-change entries, tagged with the XINPUT major opcode and the ChangeHierarchy minor
 * opcode. createRealRequest hands this object to an XInput2ChangeHierarchyRequest for the client.
 * equals and hashCode compare the array by element content. The trace prints the count, then each
 * change under an indexed label.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXIHierarchyChangeInfo;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2ChangeHierarchyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawXInput2ChangeHierarchyRequest extends RawExtensionRequest<XInputOpCode>
{
    @CARD8 public final int numChanges;
    /**
     * Both pad fields are static and outside equals and hashCode; their annotations mark the byte
     * and 16-bit padding slots that follow numChanges.
     */
    @PAD8 private static final int pad1= 0;
    @PAD16 private static final int pad2= 0;
    /**
     * The array length on the wire comes from numChanges. The constructor stores the count and the
     * array as given, without comparing them.
     */
    @NotNull @OBJECT_ARRAY( "that.numChanges" ) public final RawXIHierarchyChangeInfo changes[];


    public RawXInput2ChangeHierarchyRequest(int clientIndex, long sequenceNumber, int numChanges,
                                            @NotNull RawXIHierarchyChangeInfo changes[] ) {
        super( clientIndex, OpCode.XINPUT, XInputOpCode.XInput2ChangeHierarchy, sequenceNumber );
        this.numChanges = numChanges;
        this.changes = changes;
    }


    @NotNull
    @Override
    public XInput2ChangeHierarchyRequest createRealRequest(Client client) {
        return new XInput2ChangeHierarchyRequest( client, this );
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

        RawXInput2ChangeHierarchyRequest that= (RawXInput2ChangeHierarchyRequest) o;

        if ( numChanges != that.numChanges ) return false;
        // Arrays.equals checks the entries pairwise with their own equals, so two decodes of the
        // same bytes compare equal.
        return Arrays.equals( changes, that.changes );

    }


    @Override
    public int hashCode() {
        int result= super.hashCode();
        result= 31 * result + numChanges;
        result= 31 * result + Arrays.hashCode( changes );
        return result;
    }


    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal( "num-changes", numChanges );
        // The builder receives a section name and an element name. The callback labels each entry,
        // as in "hierarchy-change 0", before that entry prints itself.
        protocolDebugBuilder.iteration( "hierarchy-changes", "hierarchy-change", changes, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, Object o) {
                final RawXIHierarchyChangeInfo change= (RawXIHierarchyChangeInfo) o;
                protocolDebugBuilder.label( "hierarchy-change " + i );
                change.debugString( protocolDebugBuilder );
            }
        } );
    }
}
