/*
 * Carries the reply to TranslateCoordinates: the same-screen flag travels in the detail byte,
 * followed by a window and the translated x and y. getDetail, the debug methods, equals and
 * hashCode all read the same final fields, so a reply is fully fixed once it is constructed.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.TRANSLATE_COORDINATES)
public class RawTranslateCoordinatesReply extends RawReply {
    /**
     * Held as an int but sent through a byte cast in getDetail, so only its low 8 bits reach the
     * client: 1 stays 1, while 256 becomes 0.
     */
    @DETAIL
    public final int sameScreen;

    /**
     * Not null-checked: equals and hashCode accept null through Objects, but debugReplyData calls
     * it directly and would throw.
     */
    public final RawWINDOW windowID;

    /**
     * The INT16 annotation gives it a signed 16-bit range, -32768 to 32767, but the int is not
     * checked against that range here.
     */
    @INT16
    public final int dstX;

    @INT16
    public final int dstY;

    /**
     * The header's 8 bytes, 4 for the window and 2 each for x and y make 16, and these 16 bytes
     * complete the 32-byte reply.
     */
    @PAD8(16)
    private static final int pad = 0;

    public RawTranslateCoordinatesReply(int clientIndex, long sequence, int sameScreen, RawWINDOW windowID, int dstX, int dstY) {
        super(clientIndex, sequence);
        this.sameScreen = sameScreen;
        this.windowID = windowID;
        this.dstX = dstX;
        this.dstY = dstY;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.TRANSLATE_COORDINATES;
    }

    @Override
    public byte getDetail() {
        return (byte) sameScreen;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("same-screen", sameScreen);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        windowID.debugString(t, "window-id");
        t.decimal("dst-x", dstX);
        t.decimal("dst-y", dstY);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawTranslateCoordinatesReply that = (RawTranslateCoordinatesReply) o;

        return sameScreen == that.sameScreen
                && Objects.equals(windowID, that.windowID)
                && dstX == that.dstX
                && dstY == that.dstY;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sameScreen;
        result = 31 * result + Objects.hashCode(windowID);
        result = 31 * result + dstX;
        result = 31 * result + dstY;
        return result;
    }
}
