/*
 * Holds one decoded glIndexdv render command: a single double color index on top of the opcode and
 * length kept by RawGLRenderCmd. createRealCmd hands this object to GLIndexdvRenderCmd. trace
 * writes the index to a protocol debug log. equals and hashCode extend the superclass versions
 * with the index.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLIndexdvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * glIndexdv
 */
public class RawGLrop_Indexdv extends RawGLRenderCmd {

	@FLOAT64
	public final double colorIndex;

	public RawGLrop_Indexdv(final GLXRenderOpcode code, final int length, final double colorIndex) {
        super(code, length);
	    this.colorIndex = colorIndex;
    }

    @Override
	public GLRenderCmd createRealCmd() {
		return new GLIndexdvRenderCmd(this);
	}

	@Override
	public boolean equals(final Object obj) {
	    if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		if (!super.equals(obj))
			return false;

		final RawGLrop_Indexdv that = (RawGLrop_Indexdv) obj;

		// Double.compare treats two NaN values as equal and tells 0.0 from -0.0, which a plain ==
		// comparison would not.
		return Double.compare(colorIndex, that.colorIndex) == 0;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		final long temp;
		temp = Double.doubleToLongBits(colorIndex);
		// Folds the 64 bits into 32. For 1.0 the bits are 0x3FF0000000000000, the XOR with the top
		// half gives 0x3FF000003FF00000, and the int cast keeps 0x3FF00000.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t){
		t.label("glIndexdv");
		t.float64("c", colorIndex);
	}

}
