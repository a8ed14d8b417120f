/*
 * Holds the XKB GetState reply for one client: the device id as header detail, then a snapshot of
 * modifier masks, group values, compatibility and grab masks, and pointer button state. Every
 * value is fixed once by the constructor. debugReplyData prints the fields in declaration order,
 * with mask objects printing themselves. equals and hashCode cover all fields on top of the base
 * class.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.X_KEYBOARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbGetState")
public class RawXkbGetStateReply extends RawXKeyboardReply {
    /**
     * Returned by getDetail, so the device id goes in the header detail byte, not the data block.
     */
    @DETAIL
    public final byte deviceID;

    /**
     * The mask fields carry no width annotation here, so their encoding comes from RawKEY_MASK
     * itself. Each one is dereferenced in debugReplyData and must therefore be non-null.
     */
    public final RawKEY_MASK mods;

    public final RawKEY_MASK baseMods;

    public final RawKEY_MASK latchedMods;

    public final RawKEY_MASK lockedMods;

    /**
     * A CARD8 is held in an int so values 128..255 stay positive.
     */
    @CARD8
    public final int group;

    @CARD8
    public final int lockedGroup;

    /**
     * INT16 is signed, so baseGroup and latchedGroup can be negative and are kept in shorts, which
     * sign-extend when hashed.
     */
    @INT16
    public final short baseGroup;

    @INT16
    public final short latchedGroup;

    public final RawKEY_MASK compatState;

    public final RawKEY_MASK grabMods;

    public final RawKEY_MASK compatGrabMods;

    public final RawKEY_MASK lookupMods;

    public final RawKEY_MASK compatLookupMods;

    /**
     * Offsets: 8 header bytes, four masks (12), group and lockedGroup (14), two INT16 (18) and
     * five masks (23). This single pad byte brings ptrBtnState to offset 24.
     */
    @PAD8(1)
    private static final int pad = 0;

    public final RawSETofKEY_MASK ptrBtnState;

    /**
     * ptrBtnState takes two bytes, reaching 26, and these 6 pad bytes complete the 32-byte reply.
     */
    @PAD8(6)
    private static final int pad2 = 0;

    public RawXkbGetStateReply(int clientIndex, long sequence, byte deviceID, RawKEY_MASK mods, RawKEY_MASK baseMods, RawKEY_MASK latchedMods, RawKEY_MASK lockedMods, int group, int lockedGroup, short baseGroup, short latchedGroup, RawKEY_MASK compatState, RawKEY_MASK grabMods, RawKEY_MASK compatGrabMods, RawKEY_MASK lookupMods, RawKEY_MASK compatLookupMods, RawSETofKEY_MASK ptrBtnState) {
        super(clientIndex, sequence);
        this.deviceID = deviceID;
        this.mods = mods;
        this.baseMods = baseMods;
        this.latchedMods = latchedMods;
        this.lockedMods = lockedMods;
        this.group = group;
        this.lockedGroup = lockedGroup;
        this.baseGroup = baseGroup;
        this.latchedGroup = latchedGroup;
        this.compatState = compatState;
        this.grabMods = grabMods;
        this.compatGrabMods = compatGrabMods;
        this.lookupMods = lookupMods;
        this.compatLookupMods = compatLookupMods;
        this.ptrBtnState = ptrBtnState;
    }

    @Override
    public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbGetState;
    }

    @Override
    public byte getDetail() {
        return deviceID;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("device-id", deviceID);
    }

    /**
     * Every mask and ptrBtnState is dereferenced, so none may be null here, although equals and
     * hashCode accept nulls through Objects.
     */
    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        mods.debugString(t, "mods");
        baseMods.debugString(t, "base-mods");
        latchedMods.debugString(t, "latched-mods");
        lockedMods.debugString(t, "locked-mods");
        t.decimal("group", group);
        t.decimal("locked-group", lockedGroup);
        t.decimal("base-group", baseGroup);
        t.decimal("latched-group", latchedGroup);
        compatState.debugString(t, "compat-state");
        grabMods.debugString(t, "grab-mods");
        compatGrabMods.debugString(t, "compat-grab-mods");
        lookupMods.debugString(t, "lookup-mods");
        compatLookupMods.debugString(t, "compat-lookup-mods");
        ptrBtnState.debugString(t, "ptr-btn-state");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXkbGetStateReply that = (RawXkbGetStateReply) o;

        // Mask fields compare through their own equals via Objects.equals; primitive fields
        // compare directly. Every field must match, along with the base class.
        return deviceID == that.deviceID
                && Objects.equals(mods, that.mods)
                && Objects.equals(baseMods, that.baseMods)
                && Objects.equals(latchedMods, that.latchedMods)
                && Objects.equals(lockedMods, that.lockedMods)
                && group == that.group
                && lockedGroup == that.lockedGroup
                && baseGroup == that.baseGroup
                && latchedGroup == that.latchedGroup
                && Objects.equals(compatState, that.compatState)
                && Objects.equals(grabMods, that.grabMods)
                && Objects.equals(compatGrabMods, that.compatGrabMods)
                && Objects.equals(lookupMods, that.lookupMods)
                && Objects.equals(compatLookupMods, that.compatLookupMods)
                && Objects.equals(ptrBtnState, that.ptrBtnState);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + deviceID;
        result = 31 * result + Objects.hashCode(mods);
        result = 31 * result + Objects.hashCode(baseMods);
        result = 31 * result + Objects.hashCode(latchedMods);
        result = 31 * result + Objects.hashCode(lockedMods);
        result = 31 * result + group;
        result = 31 * result + lockedGroup;
        result = 31 * result + baseGroup;
        result = 31 * result + latchedGroup;
        result = 31 * result + Objects.hashCode(compatState);
        result = 31 * result + Objects.hashCode(grabMods);
        result = 31 * result + Objects.hashCode(compatGrabMods);
        result = 31 * result + Objects.hashCode(lookupMods);
        result = 31 * result + Objects.hashCode(compatLookupMods);
        result = 31 * result + Objects.hashCode(ptrBtnState);
        return result;
    }
}
