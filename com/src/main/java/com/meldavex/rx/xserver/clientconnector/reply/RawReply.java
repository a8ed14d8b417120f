/*
 * Subclasses supply the major opcode and their data printing, and optionally a minor opcode and a
 * detail byte. This class stores the sequence and assembles the debug text. debugString builds for
 * the client and opcode, adds the minor opcode when present and the sequence, then calls
 * debugReplyDetail and debugReplyData in that order. toString takes the same path with a freshly
 * constructed context.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.RawResponse;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.protocol.protocolDebug.ReplyProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common base for X replies. A reply answers one request: it carries the sequence number of that
 * request and names the request's major (and, for extensions, minor) opcode.
 */
public abstract class RawReply extends RawResponse implements IRawReply {

	/** sequence number of the request this reply answers */
	public final long sequence;

	protected RawReply(int clientIndex, long sequence) {
		// Every ordinary reply is tagged with the Reply event code's ordinal as its response code.
		super(clientIndex, EventCode.Reply.ordinal());
		this.sequence = sequence;
	}

	/**
	 * For replies that are not tagged as an ordinary Reply, such as the connection setup reply,
	 * which answers no numbered request.
	 */
	protected RawReply(int clientIndex, int responseCode) {
		super(clientIndex, responseCode);
		// These replies report sequence 0, and that value also takes part in equals and hashCode.
		this.sequence = 0;
	}

	@Override
	public long getSequence() {
		return sequence;
	}

	/**
	 * Replies with nothing in the detail byte leave it 0.
	 */
	@Override
	public byte getDetail() {
		return 0;
	}

	public abstract OpCode getMajorOpCode();

	/**
	 * Core replies have no minor opcode; extension replies name theirs.
	 */
	@Nullable
	public Enum getMinorOpCode() {
		return null;
	}

	@Override
	public String debugString(ProtocolDebugContext context) {
		return debugString(context, getMajorOpCode());
	}

	@Override
	public String debugString(final ProtocolDebugContext context, final OpCode majorOp) {
		final ProtocolDebugBuilder t = new ReplyProtocolDebugBuilder(context, clientIndex, majorOp);
		final Enum minorOp = getMinorOpCode();
		// Core replies return null here and so print no minor-opcode line.
		if (minorOp != null) {
			t.enumeration("minor-opCode", minorOp);
		}
		t.decimal("sequence number", sequence);
		debugReplyDetail(t);
		debugReplyData(t);
		return t.toString();
	}

	/**
	 * Prints what the reply carries in its detail byte; most replies carry nothing there.
	 */
	protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
	}

	protected abstract void debugReplyData(@NotNull ProtocolDebugBuilder t);

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Requires the exact same class, so e.g. a RawInternAtomReply never equals a
		// RawGetSelectionOwnerReply with the same sequence.
		if (!super.equals(o)) return false;

		RawReply that = (RawReply) o;
		return sequence == that.sequence;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the 64-bit sequence into an int by XORing its high and low halves, e.g. 5 gives 5
		// and 2^32 gives 1.
		result = 31 * result + (int) (sequence ^ (sequence >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return debugString(new ProtocolDebugContext());
	}
}
