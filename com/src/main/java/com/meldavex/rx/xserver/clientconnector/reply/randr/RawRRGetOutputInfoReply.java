/*
 * Carries the RandR reply to RRGetOutputInfo, which describes one output: its status in the detail
 * byte, a timestamp, the CRTC it uses, its physical size, its connection and subpixel order, then
 * the counts and the lists they size. The counts are stored as separate fields next to the arrays,
 * and the constructor takes both without checking that, for example, nCRTCs equals crtcs.length.
 * Debug output prints the fixed fields first and then each list, and equals and hashCode walk
 * every field in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRGetOutputInfo")
public class RawRRGetOutputInfoReply extends RawRandRReply {
    /**
     * An int in Java, but getDetail casts it to a byte, so only its low 8 bits are sent.
     */
    @DETAIL
    public final int status;

    public final RawTIMESTAMP timestamp;

    public final RawCRTC currentConnectedCRTC;

    /**
     * A CARD32 value above 2147483647 would appear negative in this int; equals and hashCode still
     * work on the raw bits.
     */
    @CARD32
    public final int widthMM;

    @CARD32
    public final int heightMM;

    /**
     * One unsigned byte on the wire, kept in an int so that values from 0 to 255 stay positive.
     */
    @CARD8
    public final int connection;

    @CARD8
    public final int subPixelOrder;

    /**
     * Count of entries expected in crtcs; likewise nModes, nClones and nameSize pair with modes,
     * clones and name.
     */
    @CARD16
    public final int nCRTCs;

    @CARD16
    public final int nModes;

    /**
     * Unlike the other counts, this one has no array of its own here; the shown code only prints
     * and compares it.
     */
    @CARD16
    public final int nPreferredModes;

    @CARD16
    public final int nClones;

    @CARD16
    public final int nameSize;

    /**
     * Arrays are stored by reference, not copied, so a caller who changes one after construction
     * also changes this reply and its hash.
     */
    public final RawCRTC[] crtcs;

    public final RawMODE[] modes;

    public final RawOUTPUT[] clones;

    /**
     * Raw name bytes with no character set applied; debug output passes them to t.array instead of
     * decoding them as text.
     */
    public final byte[] name;

    public RawRRGetOutputInfoReply(int clientIndex, long sequence, int status, RawTIMESTAMP timestamp, RawCRTC currentConnectedCRTC, int widthMM, int heightMM, int connection, int subPixelOrder, int nCRTCs, int nModes, int nPreferredModes, int nClones, int nameSize, RawCRTC[] crtcs, RawMODE[] modes, RawOUTPUT[] clones, byte[] name) {
        super(clientIndex, sequence);
        this.status = status;
        this.timestamp = timestamp;
        this.currentConnectedCRTC = currentConnectedCRTC;
        this.widthMM = widthMM;
        this.heightMM = heightMM;
        this.connection = connection;
        this.subPixelOrder = subPixelOrder;
        this.nCRTCs = nCRTCs;
        this.nModes = nModes;
        this.nPreferredModes = nPreferredModes;
        this.nClones = nClones;
        this.nameSize = nameSize;
        this.crtcs = crtcs;
        this.modes = modes;
        this.clones = clones;
        this.name = name;
    }

    @Override
    public RandROpCode getMinorOpCode() {
        return RandROpCode.RRGetOutputInfo;
    }

    @Override
    public byte getDetail() {
        return (byte) status;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("status", status);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        timestamp.debugString(t, "timestamp");
        currentConnectedCRTC.debugString(t, "current-connected-crtc");
        t.decimal("width-mm", widthMM);
        t.decimal("height-mm", heightMM);
        t.decimal("connection", connection);
        t.decimal("sub-pixel-order", subPixelOrder);
        t.decimal("n-crtcs", nCRTCs);
        t.decimal("n-modes", nModes);
        t.decimal("n-preferred-modes", nPreferredModes);
        t.decimal("n-clones", nClones);
        t.decimal("name-size", nameSize);
        // The lists are printed after all the fixed fields, in the same order as the declarations.
        t.iteration("crtcs", crtcs, null);
        t.iteration("modes", modes, null);
        t.iteration("clones", clones, null);
        t.array("name", name);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRGetOutputInfoReply that = (RawRRGetOutputInfoReply) o;

        // Arrays.equals compares the lists element by element and treats two null arrays as equal,
        // so replies built from separate arrays with the same contents match.
        return status == that.status
                && Objects.equals(timestamp, that.timestamp)
                && Objects.equals(currentConnectedCRTC, that.currentConnectedCRTC)
                && widthMM == that.widthMM
                && heightMM == that.heightMM
                && connection == that.connection
                && subPixelOrder == that.subPixelOrder
                && nCRTCs == that.nCRTCs
                && nModes == that.nModes
                && nPreferredModes == that.nPreferredModes
                && nClones == that.nClones
                && nameSize == that.nameSize
                && Arrays.equals(crtcs, that.crtcs)
                && Arrays.equals(modes, that.modes)
                && Arrays.equals(clones, that.clones)
                && Arrays.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + status;
        result = 31 * result + Objects.hashCode(timestamp);
        result = 31 * result + Objects.hashCode(currentConnectedCRTC);
        result = 31 * result + widthMM;
        result = 31 * result + heightMM;
        result = 31 * result + connection;
        result = 31 * result + subPixelOrder;
        result = 31 * result + nCRTCs;
        result = 31 * result + nModes;
        result = 31 * result + nPreferredModes;
        result = 31 * result + nClones;
        result = 31 * result + nameSize;
        // Arrays.hashCode follows the contents, matching Arrays.equals above, and a null array
        // hashes to 0.
        result = 31 * result + Arrays.hashCode(crtcs);
        result = 31 * result + Arrays.hashCode(modes);
        result = 31 * result + Arrays.hashCode(clones);
        result = 31 * result + Arrays.hashCode(name);
        return result;
    }
}
