/*
 * Captures the four fields of a glRenderbufferStorage request as one immutable value: two codes
 * printed in hex and two signed dimensions printed in decimal. Equality needs all four to match,
 * and the hash folds them in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glRenderbufferStorage
 *
 * <pre>
 * {@code
 * target:         CARD32
 * internal_format: CARD32
 * width:          INT32
 * height:         INT32
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawGL_RenderbufferStorage
	implements Serializable
{
	@CARD32
	public final int target;
	/**
	 * Printed under the label internal_format, as in the layout above, though the field is spelled
	 * internalformat.
	 */
	@CARD32
	public final int internalformat;
	/**
	 * Width and height are INT32, so negative sizes are kept as given; no range check happens in
	 * this class.
	 */
	@INT32
	public final int width;
	@INT32
	public final int height;

	public RawGL_RenderbufferStorage(int target, int internalformat, int width, int height)
	{
		this.target = target;
		this.internalformat = internalformat;
		this.width = width;
		this.height = height;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glRenderbufferStorage");
		t.hexInt("target", target);
		t.hexInt("internal_format", internalformat);
		t.decimal("width", width);
		t.decimal("height", height);
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawGL_RenderbufferStorage that = (RawGL_RenderbufferStorage) obj;

		return height == that.height && internalformat == that.internalformat && target == that.target && width == that.width;
	}

	@Override
	public int hashCode()
	{
		// Example: target=1, internalformat=2, width=3, height=4 gives ((1*31+2)*31+3)*31+4 =
		// 31810.
		int result = target;
		result = 31 * result + internalformat;
		result = 31 * result + width;
		result = 31 * result + height;
		return result;
	}
}
