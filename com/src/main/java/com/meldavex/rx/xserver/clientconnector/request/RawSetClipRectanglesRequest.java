/*
 * Holds a decoded SetClipRectangles request: an ordering, the target graphics context, a clip
 * origin and a flat list of rectangles. The server turns it into a SetClipRectanglesRequest bound
 * to the client. Ordering also serves as the detail value, and the same fields drive the debug
 * trace, equality and hashing.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.SetClipRectanglesRequest;
import com.meldavex.rx.xserver.dix.structures.ClipOrdering;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofRECTANGLE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSetClipRectanglesRequest extends RawRequest {
	/**
	 * Labels for the x, y, width and height of each rectangle; the rects annotation names this
	 * array in its compress options.
	 */
	public static final String[] names = {
		"RawSetClipRectanglesRequest.rects.x",
		"RawSetClipRectanglesRequest.rects.y",
		"RawSetClipRectanglesRequest.rects.width",
		"RawSetClipRectanglesRequest.rects.height"};

	@DETAIL
	@ENUM(ClipOrdering.class)
	public final int ordering;

	@NotNull
	public final RawGCONTEXT gcid;
	@INT16
	@AUTO_CACHE
	public final int xOrigin;
	@INT16
	@AUTO_CACHE
	public final int yOrigin;

	/**
	 * The length expression gives 4*((length-3)>>1) shorts and never less than zero. For a length
	 * of 7 that is (7-3)>>1 = 2 rectangles, so 8 shorts; any length under 3 gives 0.
	 */
	@OBJECT_ARRAY(value = "Math.max(((that.length - 3) >> 1) << 2, 0)", compressOptions = "(com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE) null, cache, RawSetClipRectanglesRequest.names", rawType = WireTypeEnum.INT16)
	public final short[] rects;

	public RawSetClipRectanglesRequest(int clientIndex, long sequenceNumber, int ordering, @NotNull RawGCONTEXT gcid, int xOrigin, int yOrigin, short[] rects) {
		super(clientIndex, sequenceNumber, OpCode.SET_CLIP_RECTANGLES);
		this.ordering = ordering;
		this.gcid = gcid;
		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
		// Each rectangle takes four consecutive shorts, in the x, y, width, height order of names;
		// the array is stored as given.
		this.rects = rects;
	}

	@Override
	public int getDetail() {
		return ordering;
	}

	@NotNull
	@Override
	public SetClipRectanglesRequest createRealRequest(Client client) {
		return new SetClipRectanglesRequest(client, this);
	}

	@Override
	public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		// Ordering is traced as a plain number, not by its ClipOrdering name.
		protocolDebugBuilder.decimal("ordering", ordering);
		gcid.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("clip-x-origin", xOrigin);
		protocolDebugBuilder.decimal("clip-y-origin", yOrigin);
		// LISTofRECTANGLE turns the flat short array into the printed rectangle list.
		protocolDebugBuilder.description("rectangles", new LISTofRECTANGLE(rects).toString());
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		RawSetClipRectanglesRequest that = (RawSetClipRectanglesRequest)o;

		if (ordering != that.ordering) {
			return false;
		}
		if (xOrigin != that.xOrigin) {
			return false;
		}
		if (yOrigin != that.yOrigin) {
			return false;
		}
		if (!gcid.equals(that.gcid)) {
			return false;
		}
		// Compared element by element, so two requests match only with the same rectangles in the
		// same order.
		return Arrays.equals(rects, that.rects);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + ordering;
		result = 31 * result + gcid.hashCode();
		result = 31 * result + xOrigin;
		result = 31 * result + yOrigin;
		result = 31 * result + Arrays.hashCode(rects);
		return result;
	}

}
