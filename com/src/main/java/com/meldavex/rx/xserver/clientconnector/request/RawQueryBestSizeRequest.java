/*
 * Carries a decoded QueryBestSize request: the shape class from the header's detail byte, the
 * drawable, and the width and height asked about. It reports itself as a query, turns into the
 * dispatch-side QueryBestSizeRequest through createRealRequest, and its trace names the shape
 * through the QueryBestSizeShape enum.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.QueryBestSizeRequest;
import com.meldavex.rx.xserver.dix.structures.QueryBestSizeShape;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The layout is fixed at 12 bytes with no variable part: opcode, class, length, drawable, width
 * and height.
 */
public class RawQueryBestSizeRequest extends RawRequest {
	/*
	 * 1	CARD8                 opcode
	 * 1	CARD8                 class
	 * 2	CARD16                length
	 * 4	DRAWABLE              drawable
	 * 2	CARD16                width
	 * 2	CARD16                height
	 */
	@DETAIL
	@ENUM(QueryBestSizeShape.class)
	public final byte shapeValue;
	@NotNull
	public final RawDRAWABLE drawableID;
	/**
	 * Width and height are unsigned 16-bit values on the wire, so each lies between 0 and 65535.
	 */
	@CARD16
    @BLOCKSIZE(8)
	public final int width;
	@CARD16
    @BLOCKSIZE(8)
	public final int height;
	
    public RawQueryBestSizeRequest(
    		final int clientIndex,
    		final long sequenceNumber,
    		final byte shapeValue,
    		@NotNull
    		final RawDRAWABLE drawableID,
    		final int width,
    		final int height
	){
        super(clientIndex,sequenceNumber,OpCode.QUERY_BEST_SIZE);
		this.shapeValue = shapeValue;
		this.drawableID = drawableID;
		this.width = width;
		this.height = height;
    }
    
    /**
     * The shape byte sits in the detail slot; because Java bytes are signed, any value above 127
     * would come back as a negative int.
     */
    @Override
	public int getDetail(){
		return shapeValue;
	}
	
	/**
	 * Reports the request as a query.
	 */
	@Override
	public boolean isQuery(){
		return true;
	}
	
	@NotNull
	@Override
	public QueryBestSizeRequest createRealRequest(final Client client) {
		return new QueryBestSizeRequest(client, this);
	}
	@Override
	public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		protocolDebugBuilder.enumeration("class", shapeValue, QueryBestSizeShape.class);
		this.drawableID.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("width", width);
		protocolDebugBuilder.decimal("height", height);
	}

	/**
	 * After the base-class check, compares shape, drawable, width and height; hashCode mixes the
	 * same four fields.
	 */
	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (! super.equals(o)) return false;
		final RawQueryBestSizeRequest that = (RawQueryBestSizeRequest) o;
		return height == that.height &&
				shapeValue == that.shapeValue &&
				width == that.width &&
				drawableID.equals(that.drawableID);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (int) shapeValue;
		result = 31 * result + drawableID.hashCode();
		result = 31 * result + width;
		result = 31 * result + height;
		return result;
	}
}
