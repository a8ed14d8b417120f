/*
 * Models a compatibility-map body: a group set, three symbol-interpretation counters, a list of
 * symbol interpretations and one modifier definition per group present in the set. The
 * OBJECT_ARRAY expressions take their lengths from fields that come earlier in the layout, so
 * groups and nSI must be known before the arrays. debugString prints the scalars, then each
 * interpretation and each group mapping under numbered labels.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * typedef struct _XkbCompatMapRec {
 * XkbSymInterpretPtr    sym_interpret;  // symbol interpretations
 * XkbModsRec            groups[XkbNumKbdGroups];
 * unsigned short        num_si;
 * unsigned short        size_si;
 * } XkbCompatMapRec
 */

@DataTypeProtocol
public class XKBCompatMap {
    @NotNull
    public final RawSETofGroup groups;

    @PAD8
    public static final int pad1 = 0;

    @CARD16
    public final int firstSI;
    @CARD16
    public final int nSI;
    @CARD16
    public final int totalSI;


    @PAD32(4)
    public static final int pad2 = 0;

    /**
     * The element count comes from nSI of the same object, so an nSI of 3 yields three
     * interpretations; bulkRead is disabled for this array.
     */
    @NotNull
    @OBJECT_ARRAY(value = "that.nSI", bulkRead = false)
    public final RawXKBSymInterpret[] symInterprets;


    /**
     * There is one entry per set bit in groups.value: a value of 0b0101 has two bits set, so two
     * modifier definitions are expected.
     */
    @NotNull
    @OBJECT_ARRAY("Integer.bitCount(that.groups.value)")
    public final RawMOD_DEF[] kbMods;

    /**
     * The arrays are stored by reference with no check against nSI or the group bit count, so
     * mismatched lengths reach equals and debug output unchanged.
     */
    public XKBCompatMap(@NotNull RawSETofGroup groups,  int firstSI, int nSI, int totalSI, @NotNull RawXKBSymInterpret[] symInterprets, @NotNull RawMOD_DEF[] kbMods) {
        this.groups = groups;
        this.firstSI = firstSI;
        this.nSI = nSI;
        this.totalSI = totalSI;
        this.symInterprets = symInterprets;
        this.kbMods = kbMods;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XKBCompatMap that = (XKBCompatMap) o;

        // Arrays.equals compares the arrays element by element, so two maps holding distinct but
        // equal array instances are equal; hashCode uses Arrays.hashCode to stay consistent with
        // this.
        return firstSI == that.firstSI
                && nSI == that.nSI
                && totalSI == that.totalSI
                && groups.equals(that.groups)
                && Arrays.equals(symInterprets, that.symInterprets)
                && Arrays.equals(kbMods, that.kbMods);
    }

    @Override
    public int hashCode() {
        int result = groups.hashCode();
        result = 31 * result + firstSI;
        result = 31 * result + nSI;
        result = 31 * result + totalSI;
        result = 31 * result + Arrays.hashCode(symInterprets);
        result = 31 * result + Arrays.hashCode(kbMods);
        return result;
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t) {
        groups.debugString(t, "groups");

        t.decimal("first-SI", firstSI);
        t.decimal("n-SI", nSI);
        t.decimal("total-SI", totalSI);

        t.iteration("sym-interprets", "sym-interpret", symInterprets, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, Object o) {
                t.label("--- sym-interpret " + i + " ---");
                ((RawXKBSymInterpret) o).debugString(t);
            }
        });
        // Unlike symInterprets, kbMods is checked for null before iteration, and the group labels
        // are numbered from the iteration index i.
        if (kbMods != null)
            t.iteration("compat-maps", kbMods,
                    new IArrayElementDebug() {
                        @Override
                        public void debugElement(int i, Object o) {
                            t.label("--- Group" + i + " ---");
                            ((RawMOD_DEF) o).debugString(t);
                        }
                    });
    }
}
