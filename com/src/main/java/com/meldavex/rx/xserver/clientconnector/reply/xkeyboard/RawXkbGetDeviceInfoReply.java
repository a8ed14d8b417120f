/*
 * Carries the XKB GetDeviceInfo reply for one client: a fixed block of masks, counts and button
 * and feedback indices, then a device-type atom, a name with its length, button actions and LED
 * feedback records. The constructor stores every argument as given; nothing is derived or checked,
 * and the two arrays are kept by reference. deviceID is exposed through getDetail and
 * debugReplyDetail as the header detail, debugReplyData prints the remaining fields in declaration
 * order, and equals and hashCode cover every field plus the base class.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDeviceLedInfo;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAction;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.X_KEYBOARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbGetDeviceInfo")
public class RawXkbGetDeviceInfoReply extends RawXKeyboardReply {
    /**
     * Returned by getDetail, so the device id travels in the header's detail byte rather than the
     * data block.
     */
    @DETAIL
    public final byte deviceID;

    /**
     * CARD16 values are held in an int so the full 0..65535 range stays positive; a short would
     * turn 40000 into a negative number.
     */
    @CARD16
    public final int present;

    @CARD16
    public final int supported;

    @CARD16
    public final int unsupported;

    @CARD16
    public final int nDeviceLedFBs;

    /**
     * CARD8 values are held in an int so 0..255 never reads as negative, as it would in a byte.
     */
    @CARD8
    public final int firstBtnWanted;

    @CARD8
    public final int nBtnsWanted;

    @CARD8
    public final int firstBtnRtrn;

    @CARD8
    public final int nBtnsRtrn;

    @CARD8
    public final int totalBtns;

    @CARD8
    public final int hasOwnState;

    @CARD16
    public final int dfltKbdFB;

    @CARD16
    public final int dfltLedFB;

    /**
     * Counting from the reply start: 8 header bytes, four CARD16 (8), six CARD8 (6) and two CARD16
     * (4) reach offset 26. These 2 pad bytes move devType to offset 28.
     */
    @PAD8(2)
    private static final int pad = 0;

    /**
     * devType is dereferenced in debugReplyData, so it must be non-null when debug output is
     * built. equals and hashCode accept null through Objects.
     */
    public final RawATOM devType;

    /**
     * nameLen is stored as passed rather than computed from name. equals compares it on its own,
     * so replies with equal names but different nameLen values differ.
     */
    @CARD16
    public final int nameLen;

    public final String name;

    /**
     * The array is kept by reference, so later changes made by the caller to its elements show up
     * in equals, hashCode and debug output.
     */
    public final XKBKeyAction[] btnActions;

    public final XKBDeviceLedInfo[] leds;

    public RawXkbGetDeviceInfoReply(int clientIndex, long sequence, byte deviceID, int present, int supported, int unsupported, int nDeviceLedFBs, int firstBtnWanted, int nBtnsWanted, int firstBtnRtrn, int nBtnsRtrn, int totalBtns, int hasOwnState, int dfltKbdFB, int dfltLedFB, RawATOM devType, int nameLen, String name, XKBKeyAction[] btnActions, XKBDeviceLedInfo[] leds) {
        super(clientIndex, sequence);
        this.deviceID = deviceID;
        this.present = present;
        this.supported = supported;
        this.unsupported = unsupported;
        this.nDeviceLedFBs = nDeviceLedFBs;
        this.firstBtnWanted = firstBtnWanted;
        this.nBtnsWanted = nBtnsWanted;
        this.firstBtnRtrn = firstBtnRtrn;
        this.nBtnsRtrn = nBtnsRtrn;
        this.totalBtns = totalBtns;
        this.hasOwnState = hasOwnState;
        this.dfltKbdFB = dfltKbdFB;
        this.dfltLedFB = dfltLedFB;
        this.devType = devType;
        this.nameLen = nameLen;
        this.name = name;
        this.btnActions = btnActions;
        this.leds = leds;
    }

    @Override
    public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbGetDeviceInfo;
    }

    @Override
    public byte getDetail() {
        return deviceID;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("device-id", deviceID);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("present", present);
        t.decimal("supported", supported);
        t.decimal("unsupported", unsupported);
        t.decimal("n-device-led-fbs", nDeviceLedFBs);
        t.decimal("first-btn-wanted", firstBtnWanted);
        t.decimal("n-btns-wanted", nBtnsWanted);
        t.decimal("first-btn-rtrn", firstBtnRtrn);
        t.decimal("n-btns-rtrn", nBtnsRtrn);
        t.decimal("total-btns", totalBtns);
        t.decimal("has-own-state", hasOwnState);
        t.decimal("dflt-kbd-fb", dfltKbdFB);
        t.decimal("dflt-led-fb", dfltLedFB);
        devType.debugString(t, "dev-type");
        t.decimal("name-len", nameLen);
        t.string("name", name);
        t.iteration("btn-actions", btnActions, null);
        t.iteration("leds", leds, null);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXkbGetDeviceInfoReply that = (RawXkbGetDeviceInfoReply) o;

        // The arrays are compared element by element with Arrays.equals, so separately built
        // arrays with equal elements match, and a null array matches only another null.
        return deviceID == that.deviceID
                && present == that.present
                && supported == that.supported
                && unsupported == that.unsupported
                && nDeviceLedFBs == that.nDeviceLedFBs
                && firstBtnWanted == that.firstBtnWanted
                && nBtnsWanted == that.nBtnsWanted
                && firstBtnRtrn == that.firstBtnRtrn
                && nBtnsRtrn == that.nBtnsRtrn
                && totalBtns == that.totalBtns
                && hasOwnState == that.hasOwnState
                && dfltKbdFB == that.dfltKbdFB
                && dfltLedFB == that.dfltLedFB
                && Objects.equals(devType, that.devType)
                && nameLen == that.nameLen
                && Objects.equals(name, that.name)
                && Arrays.equals(btnActions, that.btnActions)
                && Arrays.equals(leds, that.leds);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // deviceID is a byte and sign-extends, so an id of 0xFF contributes -1.
        result = 31 * result + deviceID;
        result = 31 * result + present;
        result = 31 * result + supported;
        result = 31 * result + unsupported;
        result = 31 * result + nDeviceLedFBs;
        result = 31 * result + firstBtnWanted;
        result = 31 * result + nBtnsWanted;
        result = 31 * result + firstBtnRtrn;
        result = 31 * result + nBtnsRtrn;
        result = 31 * result + totalBtns;
        result = 31 * result + hasOwnState;
        result = 31 * result + dfltKbdFB;
        result = 31 * result + dfltLedFB;
        result = 31 * result + Objects.hashCode(devType);
        result = 31 * result + nameLen;
        result = 31 * result + Objects.hashCode(name);
        // Arrays.hashCode mirrors the element-wise Arrays.equals above and yields 0 for a null
        // array, keeping hash and equality consistent.
        result = 31 * result + Arrays.hashCode(btnActions);
        result = 31 * result + Arrays.hashCode(leds);
        return result;
    }
}
