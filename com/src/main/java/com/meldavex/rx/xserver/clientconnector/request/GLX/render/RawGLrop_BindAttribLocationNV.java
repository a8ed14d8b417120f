/*
 * Holds a decoded attribute-binding render command made of a program handle, an attribute index
 * and a raw byte name. Equality and hashing compare the name by content along with the two ints
 * and the inherited header. The command converts into its executable form. For the trace, the name
 * bytes are turned into text that ends before the first zero byte.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBindAttribLocationNVRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_BindAttribLocationNV extends RawGLRenderCmd {

	@CARD32
	public final int program;

	@CARD32
	public final int index;

	/**
	 * The annotation sets the array size from the command length minus 12, so the bytes can
	 * include padding after the terminating zero.
	 */
	@BYTE_ARRAY("that.length - 12")
	public final byte[] name;

	public RawGLrop_BindAttribLocationNV(final GLXRenderOpcode code, final int length, final int program, final int index, final byte[] name) {
		super(code, length);
		this.program = program;
		this.index = index;
		this.name = name;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLrop_BindAttribLocationNV that = (RawGLrop_BindAttribLocationNV) o;

		if (index != that.index) return false;
		if (program != that.program) return false;
		// Arrays.equals compares contents, so two separately decoded but identical names are
		// equal, and two null arrays also compare equal.
		if (!Arrays.equals(name, that.name)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + program;
		result = 31 * result + index;
		// Uses a content-based hash to match the content comparison in equals; a null array adds
		// 0.
		result = 31 * result + (name != null ? Arrays.hashCode(name) : 0);
		return result;
	}

	@Override
	public @NotNull GLRenderCmd createRealCmd() {
		return new GLBindAttribLocationNVRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glBindAttribLocation");
		t.hexInt("program", program);
		t.hexInt("index", index);
		// Decodes the bytes with the platform default charset.
		final String rawAttrib = new String(name);
		// Cuts the text at the first NUL so padding is left out; for example, the bytes
		// p,o,s,0,0,0,0,0 trace as "pos".
		final String attrib = rawAttrib.substring(0, rawAttrib.indexOf('\0'));
		t.string("name", attrib);
	}
}
