/*
 * Wraps the overlay window handed back for a CompositeGetOverlayWindow request, fixing its minor
 * opcode while the Composite base class supplies the major one. Debug output delegates to the
 * window's own formatter, and equality and hashing extend the RawReply versions with the window
 * field.
 */
package com.meldavex.rx.xserver.clientconnector.reply.composite;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reply sent in response to a CompositeGetOverlayWindow request.
 */
@ReplyProtocol(value = OpCode.COMPOSITE, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode",
        minorOpcode = "CompositeGetOverlayWindow")
public class RawCompositeGetOverlayWindowReply extends RawCompositeReply {

    public final RawWINDOW overlayWin;

    @PAD8(20)
    public static final int pad = 0;

    public RawCompositeGetOverlayWindowReply(int clientIndex, long seqNum,
                                             RawWINDOW overlayWin) {
        super(clientIndex, seqNum);
        this.overlayWin = overlayWin;
    }

    @Override
    public CompositeOpCode getMinorOpCode() {
        return CompositeOpCode.CompositeGetOverlayWindow;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Requires a non-null overlayWin, since it is dereferenced directly here.
        overlayWin.debugString(t, "overlay-window");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The exact class match above keeps subclasses from comparing equal, and super.equals
        // checks the inherited fields before the window is compared.
        if (!super.equals(o)) return false;

        RawCompositeGetOverlayWindowReply that = (RawCompositeGetOverlayWindowReply) o;
        return overlayWin != null ? overlayWin.equals(that.overlayWin) : that.overlayWin == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null window hashes to 0, matching equals, which treats two null windows as equal.
        result = 31 * result + (overlayWin != null ? overlayWin.hashCode() : 0);
        return result;
    }

}
