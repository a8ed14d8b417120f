/*
 * Holds the atoms named in a RandR ListOutputProperties reply: a 16-bit count, padding, then one
 * RawATOM per property. The annotation on the array tells the decoder to read nAtoms elements. The
 * debug writer prints the count and then walks the array through a callback that labels each atom
 * by its index.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
        value = OpCode.RANDR,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode",
        minorOpcode = "RRListOutputProperties")
public class RawRRListOutputPropertiesReply extends RawRandRReply {

    /**
     * Sets how many atoms are read into propertyAtoms during decoding.
     */
    @CARD16
    public final int nAtoms;

    @PAD16
    @SuppressWarnings("UnusedDeclaration")
    private static final int pad1 = 0;

    @PAD32(5)
    @SuppressWarnings("UnusedDeclaration")
    private static final int pad2 = 0;

    @NotNull
    @OBJECT_ARRAY("that.nAtoms")
    public final RawATOM[] propertyAtoms;

    /**
     * Stores the count and the array by reference. It does not check that propertyAtoms.length
     * equals nAtoms, so callers must keep them consistent.
     */
    public RawRRListOutputPropertiesReply(int clientIndex, long sequence, int nAtoms, @NotNull RawATOM[] propertyAtoms) {
        super(clientIndex, sequence);
        this.nAtoms = nAtoms;
        this.propertyAtoms = propertyAtoms;
    }

    @Nullable
    @Override
    public RandROpCode getMinorOpCode() {
        return RandROpCode.RRListOutputProperties;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("n-atoms", nAtoms);
        // The callback uses the builder parameter t, which is effectively final. For each element
        // it receives the index and the element as an Object.
        t.iteration("properties", "property", propertyAtoms, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, Object o) {
                // The cast holds only because every element of propertyAtoms is a RawATOM; the
                // first atom is labelled property 0.
                RawATOM raw = (RawATOM) o;
                raw.debugString(t, "property " + i);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRListOutputPropertiesReply that = (RawRRListOutputPropertiesReply) o;

        // Compares the count and the atom arrays element by element after the exact-class and
        // superclass checks. Two replies with the same atoms but different nAtoms are therefore
        // not equal.
        return nAtoms == that.nAtoms && Arrays.equals(propertyAtoms, that.propertyAtoms);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nAtoms;
        result = 31 * result + Arrays.hashCode(propertyAtoms);
        return result;
    }
}
