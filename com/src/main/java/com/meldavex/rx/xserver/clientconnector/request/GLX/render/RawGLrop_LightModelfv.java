/*
 * Holds one decoded glLightModelfv render command: a parameter name and the float array of values
 * sent for it, on top of the opcode and length kept by RawGLRenderCmd. createRealCmd passes this
 * object to GLLightModelfvRenderCmd. trace logs pname in hex and then the array. equals and
 * hashCode compare the array by content, not by reference.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLightModelfvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glLightModelfv
 */
public class RawGLrop_LightModelfv extends RawGLRenderCmd {
	@CARD32
	public final int pname;

	/**
	 * The annotation refers to pname by name, tying this array to the parameter it belongs to.
	 */
	@PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.FLOAT32)
	public final float[] params;

	public RawGLrop_LightModelfv(final GLXRenderOpcode code, final int length, final int pname, final float[] params) {
        super(code, length);
	    this.pname = pname;
	    // Stores the caller's array reference without copying, so later writes to that array
	    // change what equals and hashCode return.
	    this.params = params;
    }

    @Override
	public GLRenderCmd createRealCmd() {
		return new GLLightModelfvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t){
		t.label("glLightModelfv");
		t.hexInt("pname", pname);
		t.array("params", params);
	}

	@Override
	public boolean equals(final @Nullable Object obj) {
	    if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		if (!super.equals(obj))
			return false;

		final RawGLrop_LightModelfv that = (RawGLrop_LightModelfv) obj;

		if (pname != that.pname)
			return false;
		// Arrays.equals matches element by element with the same NaN and -0.0f rules as
		// Float.compare, and it treats two null arrays as equal.
		return Arrays.equals(params, that.params);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + pname;
		result = 31 * result + Arrays.hashCode(params);
		return result;
	}
}
