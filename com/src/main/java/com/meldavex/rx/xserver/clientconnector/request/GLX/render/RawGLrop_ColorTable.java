/*
 * Holds a decoded glColorTable render command made of a pixel storage header, scalar table
 * parameters and a byte payload that may be null. createRealCmd passes this object to
 * GLColorTableRenderCmd. trace writes the header through its own debugString and then each field.
 * equals and hashCode combine the superclass state with all fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLColorTableRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ColorTable extends RawGLRenderCmd
{

	/**
	 * Not null by contract, because equals and hashCode call methods on it without a check.
	 */
	@NotNull
	public final RawGLX_PixelHeader	hdr;

	@CARD32
	public final int				target;

	@CARD32
	public final int				internalFormat;

	@INT32
	public final int				width;

	@CARD32
	public final int				format;

	@CARD32
	public final int				type;

	/**
	 * The annotation gives the size as "length - 44". It may be null, and Arrays.equals and
	 * Arrays.hashCode accept that: two null tables are equal and a null table hashes to 0.
	 */
	@BYTE_ARRAY("length - 44")
	@Nullable
	public final byte[]				table;

	public RawGLrop_ColorTable(GLXRenderOpcode opcode, int renderHdrlength, @NotNull RawGLX_PixelHeader hdr, int target, int internalFormat, int width, int format, int type, @Nullable byte[] table) {
		super(opcode, renderHdrlength);
		this.hdr = hdr;
		this.target = target;
		this.internalFormat = internalFormat;
		this.width = width;
		this.format = format;
		this.type = type;
		this.table = table;
	}

	@Override
	@NotNull
	public GLRenderCmd createRealCmd()
	{
		return new GLColorTableRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glColorTable");
		// The header writes its own fields into the same builder, ahead of the table parameters.
		hdr.debugString(t);
		t.hexInt("target", target);
		t.hexInt("internal_format", internalFormat);
		// Width is printed in decimal, while the other scalar fields are printed in hex.
		t.decimal("width", width);
		t.hexInt("format", format);
		t.hexInt("type", type);
		t.array("table", table);
	}

	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_ColorTable that = (RawGLrop_ColorTable) o;

		// The int fields are compared before the header and the table bytes, so most mismatches
		// are found without scanning the array.
		if (format != that.format) return false;
		if (internalFormat != that.internalFormat) return false;
		if (target != that.target) return false;
		if (type != that.type) return false;
		if (width != that.width) return false;
		if (!hdr.equals(that.hdr)) return false;
		if (!Arrays.equals(table, that.table)) return false;

		return true;
	}


	/**
	 * Each step multiplies the running total by 31 before adding the next field. A change in any
	 * field, including the table bytes, therefore usually changes the result.
	 */
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + hdr.hashCode();
		result = 31 * result + target;
		result = 31 * result + internalFormat;
		result = 31 * result + width;
		result = 31 * result + format;
		result = 31 * result + type;
		result = 31 * result + Arrays.hashCode(table);
		return result;
	}

}
