/*
 * Holds one decoded glLightModeliv render command: a parameter name and the integer array of
 * values sent for it, on top of the opcode and length kept by RawGLRenderCmd. createRealCmd passes
 * this object to GLLightModelivRenderCmd. trace logs pname in hex and then the array. equals and
 * hashCode compare the array by content, not by reference.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLightModelivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glLightModeliv
 */
public class RawGLrop_LightModeliv extends RawGLRenderCmd {
	@CARD32
	public final int pname;

	/**
	 * The annotation names pname, linking this integer array to the parameter it belongs to.
	 */
	@PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.INT32)
	public final int[] params;

	public RawGLrop_LightModeliv(final GLXRenderOpcode code, final int length, final int pname, final int[] params) {
        super(code, length);
	    this.pname = pname;
	    // Stores the caller's array reference without copying, so later writes to that array
	    // change what equals and hashCode return.
	    this.params = params;
    }

    @Override
	public GLRenderCmd createRealCmd() {
		return new GLLightModelivRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t){
		t.label("glLightModeliv");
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

		final RawGLrop_LightModeliv that = (RawGLrop_LightModeliv) obj;

		if (pname != that.pname)
			return false;
		// Arrays.equals compares element by element and treats two null arrays as equal.
		// Arrays.hashCode gives 0 for null, so the two methods stay consistent.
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
