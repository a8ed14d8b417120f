/*
 * Carries the XInput reply that reports a device's focus: the focus window, a timestamp and the
 * revert-to mode, all fixed at construction. Annotations give each field's wire type and add two
 * runs of padding after revertTo. For debugging, the window and timestamp print themselves and
 * revertTo is named through the InputFocusRevertTo enumeration. equals and hashCode combine the
 * superclass state with all three fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("AutoBoxing")
@ReplyProtocol(
        value = OpCode.XINPUT,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
        minorOpcode = "XInputGetDeviceFocus"
)
public class RawXInputGetDeviceFocusReply extends RawXInputReply {

	/**
	 * Must not be null: equals, hashCode and debugReplyData call methods on win and time directly,
	 * so a null would throw NullPointerException.
	 */
	@NotNull
    public final RawWINDOW win;
	@NotNull
    public final RawTIMESTAMP time;
    /**
     * Sent as an unsigned byte; debug output shows it as its InputFocusRevertTo name rather than
     * the raw number.
     */
    @CARD8
    public final int revertTo;
    /**
     * These static constants only describe padding in the layout and hold no per-reply data.
     */
    @PAD8(3) private static final int pad = 0;
    @PAD32(3) private static final int pad1 = 0;

    public RawXInputGetDeviceFocusReply(int clientIndex, long sequence, @NotNull RawWINDOW win,
										@NotNull RawTIMESTAMP time, int revertTo) {
        super(clientIndex, sequence);

		this.win = win;
        this.time = time;
        this.revertTo = revertTo;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInputGetDeviceFocus;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		win.debugString(t);
		time.debugString(t);
        t.enumeration("revert-to", revertTo, InputFocusRevertTo.class);
    }

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawXInputGetDeviceFocusReply that = (RawXInputGetDeviceFocusReply) o;

		// The int comparison runs first, so replies that differ in revertTo are rejected before
		// the object comparisons.
		return revertTo == that.revertTo && time.equals(that.time) && win.equals(that.win);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + win.hashCode();
		result = 31 * result + time.hashCode();
		result = 31 * result + revertTo;
		return result;
	}
}
