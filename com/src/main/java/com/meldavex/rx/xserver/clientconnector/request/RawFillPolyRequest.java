/*
 * Holds the decoded fields of a FillPoly request: the drawable, the graphics context, the raw
 * shape and coordinate-mode numbers, and a flat array of INT16 point values. The constructor
 * passes OpCode.FILL_POLY to RawRequest. createRealRequest wraps this object in a FillPolyRequest,
 * and traceRequestData prints all fields, rendering points through LISTofPOINT. The SUPERCACHE
 * annotation lists two field sets: the first holds every wire field including points, and the
 * second holds only opcode, length, did and gcid.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.FillPolyRequest;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.structures.Shape;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SUPERCACHE
            ({
	@FIELDSET(  { "opcode",
	              "length",
	              "did",
	              "gcid",
	              "rawShape",
	              "rawCoordMode",
	              "points"
	} ),
	@FIELDSET(  { "opcode",
	              "length",
	              "did",
	              "gcid"
	} )
})
public class RawFillPolyRequest extends RawRequest
{
	@NotNull
	public final RawDRAWABLE     did;
	@NotNull
	public final RawGCONTEXT     gcid;
	// Raw wire byte; Shape is used only to name it when tracing, and nothing here validates it.
	@CARD8  @ENUM(Shape.class)
	public final int             rawShape;
	@CARD8  @ENUM(CoordinateMode.class)
	public final int             rawCoordMode;
	// Static, so it adds no per-instance state and stays out of equals and hashCode; the PAD8(2)
	// annotation on it stands for the padding between the mode byte and the point list.
	@SuppressWarnings("UnusedDeclaration")	@PAD8(2)
	private final static int     pad = 0;
	// The length counts 4-byte units, and 4 of them form the fixed part; each remaining unit holds
	// two INT16 values. For example, a length of 7 gives (7-4)<<1 = 6 shorts, or three x,y pairs.
	// The coordinate mode is passed as a compression option alongside the cache.
	@OBJECT_ARRAY(value="(that.length - 4) << 1", compressOptions = "that.rawCoordMode, cache", rawType=WireTypeEnum.INT16)
	public final short[]         points;


	public RawFillPolyRequest(final int clientIndex,
	                             final long sequenceNumber,
	                             @NotNull final RawDRAWABLE did,
	                             @NotNull final RawGCONTEXT gcid,
	                             final int rawShape,
	                             final int rawCoordMode,
	                             final short[] points)
	{
		super(clientIndex, sequenceNumber, OpCode.FILL_POLY);
		this.did = did;
		this.gcid = gcid;
		this.rawShape = rawShape;
		this.rawCoordMode = rawCoordMode;
		// The array is stored by reference, not copied, so later writes to it show through this
		// object.
		this.points = points;
	}

	@NotNull
	@Override
	public FillPolyRequest createRealRequest(final Client client)
	{
		return new FillPolyRequest(client, this);
	}

	@Override
	public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder)
	{
		did.debugString(protocolDebugBuilder);
		gcid.debugString(protocolDebugBuilder);
		protocolDebugBuilder.enumeration("shape", rawShape, Shape.class);
		protocolDebugBuilder.enumeration("coordinate-mode", rawCoordMode, CoordinateMode.class);
		// The flat short array is wrapped as a point list so the trace shows coordinate pairs.
		protocolDebugBuilder.description("points", new LISTofPOINT(points).toString());
	}

	@Override
	public boolean equals(@Nullable final Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}

		final RawFillPolyRequest that = (RawFillPolyRequest) o;

		// Arrays.equals compares the point contents element by element rather than comparing array
		// identity.
		return rawCoordMode == that.rawCoordMode && rawShape == that.rawShape && did.equals(that.did) &&
		       gcid.equals(that.gcid) && Arrays.equals(points, that.points);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + did.hashCode();
		result = 31 * result + gcid.hashCode();
		result = 31 * result + rawShape;
		result = 31 * result + rawCoordMode;
		// Arrays.hashCode hashes the contents, matching the content comparison in equals.
		result = 31 * result + Arrays.hashCode(points);

		return result;
	}

}
