/*
 * Carries a decoded QueryColors request: a colormap and a list of pixel values to look up in it.
 * It reports itself as a query, passes itself to QueryColorsRequest through createRealRequest, and
 * traces the colormap followed by the pixel list.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.QueryColorsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawQueryColorsRequest extends RawRequest {
	/*
	 * CARD8 opcode
	 * CARD8 ##unused##
	 * rLENGTH length
	 * COLORMAP cmap
	 * # pixels
	 */
	@NotNull
	public final RawCOLORMAP cmapId;
	/**
	 * The pixel count is the length field, in 4-byte units, less the 2-word fixed header taken
	 * from sz_xQueryColorsReq. A length of 5 gives 5 - (8 >> 2) = 3 CARD32 pixels.
	 */
	@OBJECT_ARRAY(value = "that.length - (RawQueryColorsRequest.sz_xQueryColorsReq >> 2)", rawType = WireTypeEnum.CARD32, compressOptions = "cache")
	@NotNull
	public final int[] pixels;
	/**
	 * Fixed header size in bytes: opcode, unused byte, length and colormap.
	 */
	public static final int sz_xQueryColorsReq = 8;
	
    public RawQueryColorsRequest(
    		final int clientIndex,
			final long sequenceNumber,
    		@NotNull
			final RawCOLORMAP cmapId,
    		@NotNull
			final int[] pixels)
	{
        super(clientIndex,sequenceNumber,OpCode.QUERY_COLORS);
		this.cmapId = cmapId;
		this.pixels = pixels;
    }

	/**
	 * Returns a copy, so changes to the result do not reach the stored pixels.
	 */
	public int[] getPixels() {
		return Arrays.copyOf(pixels, pixels.length);
	}

	@Override
	public boolean isQuery(){
		return true;
	}
	
	@NotNull
	@Override
	public QueryColorsRequest createRealRequest(final Client client) {
		return new QueryColorsRequest(client, this);
	}
	
	@Override
	public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		this.cmapId.debugString(protocolDebugBuilder);
		protocolDebugBuilder.array("pixels", pixels);
	}

	/**
	 * Equality uses the colormap and the pixel contents, not array identity; hashCode mirrors this
	 * with Arrays.hashCode.
	 */
	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (! super.equals(o)) return false;
		final RawQueryColorsRequest that = (RawQueryColorsRequest) o;
		return cmapId.equals(that.cmapId) &&
				Arrays.equals(pixels, that.pixels);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + cmapId.hashCode();
		result = 31 * result + Arrays.hashCode(pixels);
		return result;
	}
}
