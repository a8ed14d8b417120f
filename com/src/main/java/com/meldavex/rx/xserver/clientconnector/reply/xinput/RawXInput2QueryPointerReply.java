/*
 * Holds the XInput2 QueryPointer reply: root and child windows, root- and window-relative
 * coordinates as RawFIXED values, a same-screen flag, modifier and group state, and the button
 * mask with its length. Most fields are structured objects that write their own debug output
 * through debugString. equals and hashCode compare them by value in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInput2QueryPointer")
public class RawXInput2QueryPointerReply extends RawXInputReply {
    /**
     * The window ids have no width annotation, so their encoding is left to RawWINDOW.
     */
    public final RawWINDOW rootWindowId;

    public final RawWINDOW childWindowId;

    /**
     * The four coordinates use the RawFIXED type from the render datatypes package, not plain
     * ints.
     */
    public final RawFIXED rootX;

    public final RawFIXED rootY;

    public final RawFIXED winX;

    public final RawFIXED winY;

    /**
     * This CARD8 flag is held as an int and printed as a decimal, not as a boolean.
     */
    @CARD8
    public final int sameScreen;

    /**
     * This static field only carries the PAD8(1) annotation between sameScreen and buttonsLen. It
     * is never read and is excluded from equality.
     */
    @PAD8(1)
    private static final int pad = 0;

    /**
     * The constructor does not check buttonsLen against the contents of buttons, so callers must
     * keep them consistent.
     */
    @CARD16
    public final int buttonsLen;

    public final RawMODIFIER_INFO mods;

    public final RawGROUP_INFO group;

    public final RawSETofNUMBER_MASK buttons;

    public RawXInput2QueryPointerReply(int clientIndex, long sequence, RawWINDOW rootWindowId, RawWINDOW childWindowId, RawFIXED rootX, RawFIXED rootY, RawFIXED winX, RawFIXED winY, int sameScreen, int buttonsLen, RawMODIFIER_INFO mods, RawGROUP_INFO group, RawSETofNUMBER_MASK buttons) {
        super(clientIndex, sequence);
        this.rootWindowId = rootWindowId;
        this.childWindowId = childWindowId;
        this.rootX = rootX;
        this.rootY = rootY;
        this.winX = winX;
        this.winY = winY;
        this.sameScreen = sameScreen;
        this.buttonsLen = buttonsLen;
        this.mods = mods;
        this.group = group;
        this.buttons = buttons;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInput2QueryPointer;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Every object field is dereferenced here without a null check, so all seven must be
        // non-null before this reply is rendered.
        rootWindowId.debugString(t, "root-window-id");
        childWindowId.debugString(t, "child-window-id");
        rootX.debugString(t, "root-x");
        rootY.debugString(t, "root-y");
        winX.debugString(t, "win-x");
        winY.debugString(t, "win-y");
        t.decimal("same-screen", sameScreen);
        t.decimal("buttons-len", buttonsLen);
        mods.debugString(t, "mods");
        group.debugString(t, "group");
        buttons.debugString(t, "buttons");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInput2QueryPointerReply that = (RawXInput2QueryPointerReply) o;

        // Objects.equals is null-safe here, unlike debugReplyData. The result depends on each
        // datatype's own equals.
        return Objects.equals(rootWindowId, that.rootWindowId)
                && Objects.equals(childWindowId, that.childWindowId)
                && Objects.equals(rootX, that.rootX)
                && Objects.equals(rootY, that.rootY)
                && Objects.equals(winX, that.winX)
                && Objects.equals(winY, that.winY)
                && sameScreen == that.sameScreen
                && buttonsLen == that.buttonsLen
                && Objects.equals(mods, that.mods)
                && Objects.equals(group, that.group)
                && Objects.equals(buttons, that.buttons);
    }

    @Override
    public int hashCode() {
        // Each field is folded in as 31 * result + value, in the same order equals compares them.
        // Objects.hashCode gives 0 for a null field.
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(rootWindowId);
        result = 31 * result + Objects.hashCode(childWindowId);
        result = 31 * result + Objects.hashCode(rootX);
        result = 31 * result + Objects.hashCode(rootY);
        result = 31 * result + Objects.hashCode(winX);
        result = 31 * result + Objects.hashCode(winY);
        result = 31 * result + sameScreen;
        result = 31 * result + buttonsLen;
        result = 31 * result + Objects.hashCode(mods);
        result = 31 * result + Objects.hashCode(group);
        result = 31 * result + Objects.hashCode(buttons);
        return result;
    }
}
