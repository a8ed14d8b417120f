/*
 * Holds one decoded colour-allocation request: a colormap plus red, green and blue values marked
 * CARD16, with the opcode fixed to ALLOC_COLOR by the constructor. createRealRequest turns it into
 * an AllocColorRequest bound to a Client, and traceRequestData writes the colormap and then the
 * three components to a ProtocolDebugBuilder. equals and hashCode compare the base RawRequest
 * state together with all four fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.SEQ_NUM_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.AllocColorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * A request to get the nearest color on the specified colormap to the given RGB values.
 */
@SUPERCACHE({
    // The only field set listed pairs the colormap with opcode and length; red, green and blue
    // carry their own per-field annotations instead.
    @FIELDSET({"opcode", "length", "colormap"})
})
public final class RawAllocColorRequest extends RawRequest {
    @NotNull
	public final RawCOLORMAP colormap;
    @SEQ_NUM_CACHE
    @AUTO_CACHE
    @CARD16
	public final int red;
	@SEQ_NUM_CACHE
	@AUTO_CACHE
    @CARD16
	public final int green;
	@SEQ_NUM_CACHE
    @AUTO_CACHE
    @CARD16
	public final int blue;
    // Being static it adds no per-instance state; it is never read here and only carries the PAD16
    // annotation after the three colour values.
    @SuppressWarnings("unused")
    @PAD16
    private static final int pad16 = 0;

    public RawAllocColorRequest(int from, long sequence, @NotNull RawCOLORMAP colormap, int red, int green, int blue) {
        super(from, sequence, OpCode.ALLOC_COLOR);
        this.colormap = colormap;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public @NotNull AllocColorRequest createRealRequest(Client client) {
	    return new AllocColorRequest(client, this);
    }

	@Override
	public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		colormap.debugString(protocolDebugBuilder);
		protocolDebugBuilder.hexShort("red", red);
		protocolDebugBuilder.hexShort("green", green);
		protocolDebugBuilder.hexShort("blue", blue);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawAllocColorRequest that = (RawAllocColorRequest) o;

		// The three int components are compared before the colormap, so a mismatch in any of them
		// returns before colormap.equals is called.
		if (blue != that.blue) return false;
		if (green != that.green) return false;
		if (red != that.red) return false;
		return colormap.equals(that.colormap);
	}

	@Override
	public int hashCode() {
		// Folds the fields in declaration order with multiplier 31; with a super hash of 0, a
		// colormap hash of 0, red 1, green 2 and blue 3 the result is (1*31+2)*31+3 = 1026.
		int result = super.hashCode();
		result = 31 * result + colormap.hashCode();
		result = 31 * result + red;
		result = 31 * result + green;
		result = 31 * result + blue;
		return result;
	}
}
