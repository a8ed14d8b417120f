/*
 * Holds a screen-resources reply: two timestamps, four counts, arrays of CRTCs, outputs and mode
 * infos, and the bytes of every mode name packed together. The OBJECT_ARRAY and BYTE_ARRAY
 * annotations tie each array to its count field. The mode-name bytes have no separators;
 * getModeNames splits them using each mode's nameLength, taken in modeInfos order. debugString
 * prints every field and then the split names. Equality and the hash cover every instance field
 * and compare the arrays by content.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRandRReply;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawScreenResourcesReply {
    @NotNull
    public final RawTIMESTAMP timestamp;

    @NotNull
    public final RawTIMESTAMP configTimestamp;

    /**
     * The counts are stored as given; the constructor does not compare them with the array
     * lengths.
     */
    @CARD16
    public final int nCRTCs;

    @CARD16
    public final int nOutputs;

    @CARD16
    public final int nModeInfos;

    /**
     * Total byte length of modeName; when the data is consistent it equals the sum of every mode's
     * nameLength.
     */
    @CARD16
    public final int nameSize;

    /**
     * Marks wire padding after the four counts. Being static, it holds no per-instance data and is
     * left out of equals and hashCode.
     */
    @PAD32(2)
    private static final int pad1 = 0;

    @NotNull
    @OBJECT_ARRAY("that.nCRTCs")
    public final RawCRTC crtcs[];

    @NotNull
    @OBJECT_ARRAY("that.nOutputs")
    public final RawOUTPUT outputs[];

    @NotNull
    @OBJECT_ARRAY("that.nModeInfos")
    public final RawMODE_INFO modeInfos[];

    /**
     * All mode names concatenated in modeInfos order, with no terminators or separators between
     * them.
     */
    @NotNull
    @BYTE_ARRAY("that.nameSize")
    public final byte[] modeName;

    public RawScreenResourcesReply(@NotNull RawTIMESTAMP timestamp,
                                   @NotNull RawTIMESTAMP configTimestamp,
                                   int nCRTCs,
                                   int nOutputs,
                                   int nModeInfos,
                                   int nameSize,
                                   @NotNull RawCRTC[] crtcs,
                                   @NotNull RawOUTPUT[] outputs,
                                   @NotNull RawMODE_INFO[] modeInfos,
                                   @NotNull byte[] modeName) {
        this.timestamp = timestamp;
        this.configTimestamp = configTimestamp;
        this.nCRTCs = nCRTCs;
        this.nOutputs = nOutputs;
        this.nModeInfos = nModeInfos;
        this.nameSize = nameSize;
        this.crtcs = crtcs;
        this.outputs = outputs;
        this.modeInfos = modeInfos;
        this.modeName = modeName;
    }


    /**
     * Each array element is printed by an anonymous callback that casts the Object it receives
     * back to the element type and writes a numbered divider before it.
     */
    public void debugString(@NotNull final ProtocolDebugBuilder t) {
        timestamp.debugString(t);
        configTimestamp.debugString(t, "config-timestamp");
        t.decimal("n-crtcs", nCRTCs);
        t.decimal("n-outputs", nOutputs);
        t.decimal("n-mode-infos", nModeInfos);
        t.decimal("mode-names-size", nameSize);
        t.iteration("crtcs", crtcs, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, Object o) {
                RawCRTC crtc = (RawCRTC) o;
                t.label("--- crtc "+i+" ---");
                crtc.debugString(t);
            }
        });

        t.iteration("outputs", outputs, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, Object o) {
                RawOUTPUT output = (RawOUTPUT) o;
                t.label("--- output " + i+" ---");
                output.debugString(t);
            }
        });

        t.iteration("modes", modeInfos, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, Object o) {
                RawMODE_INFO mode = (RawMODE_INFO) o;
                t.label("--- mode-info "+i+" ---");
                mode.debugString(t);
            }
        });

        // The names are recomputed from the packed bytes on every call.
        t.array("mode-names", getModeNames());
    }

    /**
     * Walks modeInfos in order while ci tracks the byte offset into modeName. For example, with
     * lengths 8 and 7 over "1024x768800x600", bytes 0 to 7 give "1024x768", and ci then moves to
     * 8, so bytes 8 to 14 give "800x600".
     */
    public String[] getModeNames() {
        // The result is sized by nModeInfos, not modeInfos.length. If the array is longer, ret[ni]
        // throws ArrayIndexOutOfBoundsException; if it is shorter, the trailing entries stay null.
        String[] ret = new String[nModeInfos];
        int ci = 0;
        int ni = 0;
        for(RawMODE_INFO mode: modeInfos) {
            byte[] mn = new byte[mode.nameLength];
            // If the lengths add up to more than modeName holds, arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(modeName, ci, mn, 0, mode.nameLength);
            ci += mode.nameLength;
            // Each name is decoded on its own with RANDR_NAME_CHARSET, so a multi-byte character
            // must not cross a name boundary.
            ret[ni] = new String(mn, RawRandRReply.RANDR_NAME_CHARSET);
            ni++;
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RawScreenResourcesReply that = (RawScreenResourcesReply) obj;

        // The counts are compared first because they are cheap, and the arrays are then compared
        // element by element through each element's equals.
        return  nCRTCs == that.nCRTCs
                && nModeInfos == that.nModeInfos
                && nOutputs == that.nOutputs
                && nameSize == that.nameSize
                && configTimestamp.equals(that.configTimestamp)
                && timestamp.equals(that.timestamp)
                && Arrays.equals(crtcs, that.crtcs)
                && Arrays.equals(modeInfos, that.modeInfos)
                && Arrays.equals(modeName, that.modeName)
                && Arrays.equals(outputs, that.outputs);
    }

    @Override
    public int hashCode() {
        int result = timestamp.hashCode();
        result = 31 * result + configTimestamp.hashCode();
        result = 31 * result + nCRTCs;
        result = 31 * result + nOutputs;
        result = 31 * result + nModeInfos;
        result = 31 * result + nameSize;
        result = 31 * result + Arrays.hashCode(crtcs);
        result = 31 * result + Arrays.hashCode(outputs);
        result = 31 * result + Arrays.hashCode(modeInfos);
        result = 31 * result + Arrays.hashCode(modeName);
        return result;
    }
}
