/*
 * Holds a decoded glColorSubTable render command made of a pixel storage header, scalar table
 * parameters and the raw table bytes. createRealCmd passes the whole object to
 * GLColorSubTableRenderCmd. trace writes the header through its own debugString and then each
 * field. equals and hashCode combine the superclass state with every field and compare the bytes
 * by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLColorSubTableRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ColorSubTable extends RawGLRenderCmd
{

	/**
	 * Must not be null, because equals and hashCode call methods on it with no check.
	 */
	@NotNull
	public final RawGLX_PixelHeader	pixelHdr;

	@CARD32
	public final int				target;

	@INT32
	public final int				start;

	@INT32
	public final int				count;

	@CARD32
	public final int				format;

	@CARD32
	public final int				type;

	/**
	 * The annotation gives this array's size as the expression "length - 44".
	 */
	@BYTE_ARRAY("length - 44")
	public final byte[]				table;

	public RawGLrop_ColorSubTable(GLXRenderOpcode opcode, int renderHdrlength, @NotNull RawGLX_PixelHeader pixelHdr, int target, int start, int count, int format, int type, byte[] table) {
		super(opcode, renderHdrlength);
		this.pixelHdr = pixelHdr;
		this.target = target;
		this.start = start;
		this.count = count;
		this.format = format;
		this.type = type;
		this.table = table;
	}

	@Override
	@NotNull
	public GLRenderCmd createRealCmd()
	{
		return new GLColorSubTableRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glColorSubTable");
		// The header writes its own fields into the same builder, so they appear between the label
		// and the table parameters.
		pixelHdr.debugString(t);
		t.hexInt("target", target);
		// Start and count are printed in decimal, while target, format and type are printed in
		// hex.
		t.decimal("start", start);
		t.decimal("count", count);
		t.hexInt("format", format);
		t.hexInt("type", type);
		t.array("table", table);
	}

	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_ColorSubTable that = (RawGLrop_ColorSubTable) o;

		// The int comparisons run before the header and the byte array, so a mismatch is usually
		// found without scanning the bytes.
		if (count != that.count) return false;
		if (format != that.format) return false;
		if (start != that.start) return false;
		if (target != that.target) return false;
		if (type != that.type) return false;
		if (!pixelHdr.equals(that.pixelHdr)) return false;
		if (!Arrays.equals(table, that.table)) return false;

		return true;
	}


	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + pixelHdr.hashCode();
		result = 31 * result + target;
		result = 31 * result + start;
		result = 31 * result + count;
		result = 31 * result + format;
		result = 31 * result + type;
		// Arrays.hashCode hashes the bytes by content and returns 0 for a null array.
		result = 31 * result + Arrays.hashCode(table);
		return result;
	}

}
