/*
 * Represents the RandR reply to setting a screen configuration. It carries a status object marked
 * as the detail, two timestamps, the root window and a subpixel-order code, followed by padding.
 * Each structured field formats itself for debug output under its own label. The subpixel code is
 * printed through the render extension's Subpixel enum. Equality and hashing cover the same five
 * fields and dereference the object fields directly, relying on their @NotNull contracts.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawRR_CONFIG_STATUS;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.render.structures.Subpixel;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRSetScreenConfig")
public class RawRRSetScreenConfigReply extends RawRandRReply {

	/**
	 * A structured status rather than a raw int. It goes in the detail slot and prints itself in
	 * debugReplyDetail.
	 */
	@NotNull
	@DETAIL
	public final RawRR_CONFIG_STATUS status;
	@NotNull
	public final RawTIMESTAMP newTimestamp;
	@NotNull
	public final RawTIMESTAMP newConfigurationTimestamp;
	@NotNull
	public final RawWINDOW root;
	/**
	 * Marked CARD16 but held in an int. The code is named only in debug output, through Subpixel.
	 */
	@CARD16
	public final int subPixelOrder;
	/**
	 * These static padding fields add no instance state. They only pad the layout after
	 * subPixelOrder.
	 */
	@PAD16
	private final static int pad1 = 0;
	@PAD32(2)
	private final static int pad2 = 0;

	public RawRRSetScreenConfigReply(int clientIndex, long sequence, @NotNull RawRR_CONFIG_STATUS status, @NotNull RawTIMESTAMP newTimestamp, @NotNull RawTIMESTAMP newConfigurationTimestamp, @NotNull RawWINDOW root, int subPixelOrder) {
		super(clientIndex, sequence);
		this.status = status;
		this.newTimestamp = newTimestamp;
		this.newConfigurationTimestamp = newConfigurationTimestamp;
		this.root = root;
		this.subPixelOrder = subPixelOrder;
	}

	@Override
	public @Nullable RandROpCode getMinorOpCode() {
		return RandROpCode.RRSetScreenConfig;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ((o == null) || (getClass() != o.getClass())) return false;
		if (!super.equals(o)) return false;

		RawRRSetScreenConfigReply that = (RawRRSetScreenConfigReply) o;

		// The int field is compared first and the objects after. The order differs from hashCode,
		// but both methods use the same five fields, so equal replies always hash equally.
		if (subPixelOrder != that.subPixelOrder) return false;
		if (!newConfigurationTimestamp.equals(that.newConfigurationTimestamp)) return false;
		if (!newTimestamp.equals(that.newTimestamp)) return false;
		if (!root.equals(that.root)) return false;
		if (!status.equals(that.status)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Each step multiplies the running value by 31 and adds the next field's hash, starting
		// from the base-class hash.
		int result = super.hashCode();
		result = (31 * result) + status.hashCode();
		result = (31 * result) + newTimestamp.hashCode();
		result = (31 * result) + newConfigurationTimestamp.hashCode();
		result = (31 * result) + root.hashCode();
		result = (31 * result) + subPixelOrder;
		return result;
	}

	/**
	 * The detail part holds only the status, which formats itself under the label "status".
	 */
	@Override
	protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
		status.debugString(t, "status");
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		newTimestamp.debugString(t, "new-timestamp");
		newConfigurationTimestamp.debugString(t, "new-configuration-timestamp");
		root.debugString(t, "root");
		t.enumeration("subpixel-order", subPixelOrder, Subpixel.class);
	}
}
