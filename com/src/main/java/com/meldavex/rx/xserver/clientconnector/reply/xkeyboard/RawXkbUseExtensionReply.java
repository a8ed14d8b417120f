/*
 * Immutable value for the XKB UseExtension reply, holding whether the extension is supported and
 * the server's major and minor version numbers. The supported value travels in the reply header's
 * detail byte through getDetail, while the field annotations lay out the two CARD16 version
 * numbers followed by twenty bytes of padding. The debug hooks split their output the same way,
 * printing supported as the detail and the two versions as the data, and equals and hashCode
 * extend the base class's versions with all three values.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.X_KEYBOARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbUseExtension")
public class RawXkbUseExtensionReply extends RawXKeyboardReply {
    /**
     * Kept as an int but sent through getDetail, which keeps only its low eight bits.
     */
    @DETAIL
    public final int supported;

    @CARD16
    public final int serverMajor;

    @CARD16
    public final int serverMinor;

    /**
     * Carries only the padding annotation; being static, it holds no per-reply data and is left
     * out of equals and hashCode.
     */
    @PAD8(20)
    private static final int pad = 0;

    public RawXkbUseExtensionReply(int clientIndex, long sequence, int supported, int serverMajor, int serverMinor) {
        super(clientIndex, sequence);
        this.supported = supported;
        this.serverMajor = serverMajor;
        this.serverMinor = serverMinor;
    }

    @Override
    public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbUseExtension;
    }

    @Override
    public byte getDetail() {
        // The cast drops everything above the low eight bits, so a supported value of 1 becomes
        // the detail byte 0x01.
        return (byte) supported;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("supported", supported);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("server-major", serverMajor);
        t.decimal("server-minor", serverMinor);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base comparison runs first, so replies that differ in the base class's state are
        // unequal even when all three values here match.
        if (!super.equals(o)) return false;

        RawXkbUseExtensionReply that = (RawXkbUseExtensionReply) o;

        return supported == that.supported
                && serverMajor == that.serverMajor
                && serverMinor == that.serverMinor;
    }

    @Override
    public int hashCode() {
        // Starts from the base hash and folds in each field with the multiplier 31, so replies
        // that are equal under equals always hash alike.
        int result = super.hashCode();
        result = 31 * result + supported;
        result = 31 * result + serverMajor;
        result = 31 * result + serverMinor;
        return result;
    }
}
