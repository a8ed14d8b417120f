/*
 * Holds the decoded fields of a CreateWindow request as immutable values, each tagged with wire
 * annotations that set its width, signedness and caching. The constructor passes
 * OpCode.CREATE_WINDOW to RawRequest along with the client index and sequence number.
 * createRealRequest then wraps this object and a Client in a CreateWindowRequest, and
 * traceRequestData writes every field to a ProtocolDebugBuilder. equals and hashCode cover every
 * field except pad, whose presence and length come from its annotations and getPadLength.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.compressor.jdxpc.AutoCacheType;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW_ATTRIBUTES;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.CreateWindowRequest;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCreateWindowRequest extends RawRequest
{
	/**
	 * Byte count of the request's fixed part; getPadLength hands it to the attributes so the
	 * trailing pad can be derived from the request length.
	 */
	@SuppressWarnings({"MagicNumber", "UnusedDeclaration"}) public static final int FIXED_BYTES = 32;

	/**
	 * Carried in the request's detail slot, which is why getDetail returns it; the annotation
	 * caches it with a CharCache.
	 */
	@DETAIL
	@AUTO_CACHE(cacheType=AutoCacheType.CharCache)
	public final short depth;

	@NotNull
	public final RawWINDOW windowID;

	@NotNull
	public final RawWINDOW parentID;

	@INT16
	@AUTO_CACHE
	public final short x;

	@INT16
	@AUTO_CACHE
	public final short y;

	@CARD16
	@AUTO_CACHE
	public final int   width;

	@CARD16
	@AUTO_CACHE
	public final int   height;

	@CARD16
	@AUTO_CACHE
	public final int   borderWidth;

	/**
	 * Raw class number straight from the wire; nothing here checks it against WindowClass, which
	 * is used only to name it when tracing.
	 */
	@CARD16
	@AUTO_CACHE
	public final int   windowClassValue;

	@NotNull
	public final RawVISUALID rawVisualID;

	@NotNull
	public final RawWINDOW_ATTRIBUTES attributes;

	/**
	 * Its IF annotation makes this array depend on the attribute value mask having bits inside
	 * INVALID_BITS_MASK. It is left out of both equals and hashCode, so two requests that differ
	 * only in pad compare equal.
	 */
	@OmitFromEqualsAndHashCode
	@IF("(that.attributes.valueMask & RawWINDOW_ATTRIBUTES.INVALID_BITS_MASK) != 0")
	@OBJECT_ARRAY(value="RawCreateWindowRequest.getPadLength(that.length, that.attributes)", rawType= WireTypeEnum.INT32)
	public final int[] pad;

	/**
	 * Stores each argument as given, with no range or null checks; the pad array is kept by
	 * reference, not copied.
	 */
	public RawCreateWindowRequest(final int clientIndex, final long sequenceNumber, final short depth, @NotNull final RawWINDOW windowID, @NotNull final RawWINDOW parentID, final short x, final short y, final int width, final int height, final int borderWidth, final int windowClassValue, @NotNull final RawVISUALID rawVisualID, @NotNull final RawWINDOW_ATTRIBUTES attributes, final int[] pad)
	{
		super(clientIndex, sequenceNumber, OpCode.CREATE_WINDOW);
		this.depth            = depth;
		this.windowID         = windowID;
		this.parentID         = parentID;
		this.x 	              = x;
		this.y 	              = y;
		this.width            = width;
		this.height           = height;
		this.borderWidth      = borderWidth;
		this.windowClassValue = windowClassValue;
		this.rawVisualID      = rawVisualID;
		this.attributes       = attributes;
		this.pad              = pad;
	}

	@Override
	public int getDetail()
	{
		// The short depth is widened to int with its sign kept.
		return depth;
	}

	@NotNull
	@Override
	public CreateWindowRequest createRealRequest(final Client client)
	{
		// Builds the request that acts on the client, passing this raw object so it can read the
		// fields directly.
		return new CreateWindowRequest(client, this);
	}

	@Override
	public void traceRequestData(final ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.decimal("depth", depth);
		windowID.debugString(protocolDebugBuilder, "window");
		parentID.debugString(protocolDebugBuilder, "parent");
		protocolDebugBuilder.decimal("x", x);
		protocolDebugBuilder.decimal("y", y);
		protocolDebugBuilder.decimal("width", width);
		protocolDebugBuilder.decimal("height", height);
		protocolDebugBuilder.decimal("border width", borderWidth);
		// Prints the class as a WindowClass constant name rather than as a bare number.
		protocolDebugBuilder.enumeration("class", windowClassValue, WindowClass.class);
		rawVisualID.debugString(protocolDebugBuilder);
		attributes.debugString(protocolDebugBuilder);
	}

	@Override
	@SuppressWarnings("NonFinalFieldReferenceInEquals")
	public boolean equals(@Nullable final Object o)
	{
		if (this == o)
		{
			return true;
		}
		// Comparing getClass rather than using instanceof means an instance of a subclass never
		// equals an instance of this class.
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}

		final RawCreateWindowRequest that = (RawCreateWindowRequest) o;

		// Compares the scalar fields first, then the object fields; pad is skipped here to match
		// hashCode.
		return borderWidth == that.borderWidth && depth == that.depth && height == that.height && width ==
		       that.width && windowClassValue == that.windowClassValue && x == that.x &&
		       y == that.y && attributes.equals(that.attributes) && parentID.equals(that.parentID) &&
		       rawVisualID.equals(that.rawVisualID) && windowID.equals(that.windowID);

	}

	@Override
	@SuppressWarnings("NonFinalFieldReferencedInHashCode")
	public int hashCode()
	{
		// Folds each field in with the usual multiply-by-31 step, in declaration order; pad is
		// omitted to stay consistent with equals.
		int result = super.hashCode();
		result = 31 * result + (int) depth;
		result = 31 * result + windowID.hashCode();
		result = 31 * result + parentID.hashCode();
		result = 31 * result + (int) x;
		result = 31 * result + (int) y;
		result = 31 * result + width;
		result = 31 * result + height;
		result = 31 * result + borderWidth;
		result = 31 * result + windowClassValue;
		result = 31 * result + rawVisualID.hashCode();
		result = 31 * result + attributes.hashCode();

		return result;
	}

	/**
	 * Static so the OBJECT_ARRAY expression on pad can call it by class name, using the decoded
	 * length and attributes. The attributes work out the count from the length and FIXED_BYTES.
	 */
	public static int getPadLength(final int length, @NotNull final RawWINDOW_ATTRIBUTES attributes)
	{
		return attributes.getPadLength(length, FIXED_BYTES);
	}

	@Override
	public int getCreatingResourceID()
	{
		// The window ID in this request names the resource being created, so its xid is reported
		// here.
		return windowID.xid;
	}
}
