/*
 * Represents a protocol rectangle with a signed 16-bit origin and an unsigned 16-bit size, built
 * either from raw values or from a Box. Besides value equality and a "RECT (x,y) for [w,h]" text
 * form that debugString reuses, it offers static helpers that turn an array of rectangles into
 * XRectangle objects or into a region writer obtained from RegionFactory.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p/>
 * Translated from a C structure of the following form:
 * typedef struct {
 * INT16 x,y;
 * CARD16 width,height;
 * } RECTangle;
 */

@DataTypeProtocol
public class RawRECTANGLE implements Serializable {
	@AUTO_CACHE
	@INT16()
	public final short x;
	@AUTO_CACHE
	@INT16()
	public final short y;
	@AUTO_CACHE
	@CARD16()
	public final int width;
	@AUTO_CACHE
	@CARD16()
	public final int height;


	/**
	 * Clamps rather than wraps: 40000 gives 32767, -40000 gives -32768, and 100 stays 100.
	 */
	public static short asShort(int value) {
		return value < Short.MIN_VALUE ? Short.MIN_VALUE : value > Short.MAX_VALUE ? Short.MAX_VALUE : (short) value;
	}

	public RawRECTANGLE(short x,
						short y,
						int width,
						int height) {
		this.x = x;
		this.y = y;
		this.width = RawUtil.isCARD16(width);
		this.height = RawUtil.isCARD16(height);
	}

	public RawRECTANGLE(@NotNull Box box) {
		// The (short) casts keep only the low 16 bits, so a left edge of 40000 becomes -25536
		// rather than being clamped as asShort would do.
		this(
				(short) box.left(),
				(short) box.top(),
				box.getWidth(),
				box.getHeight()
		);
	}

	@Override
	public String toString() {
		// For x 10, y -5, width 30 and height 40 the result is "RECT (10,-5) for [30,40]".
		StringBuilder builder = new StringBuilder();
		builder.append("RECT (");
		builder.append(x);
		builder.append(',');
		builder.append(y);
		builder.append(") for [");
		builder.append(width);
		builder.append(',');
		builder.append(height);
		builder.append(']');
		return builder.toString();
	}

	public void debugString(ProtocolDebugBuilder t, String name) {
		t.description(name, toString());
	}

	@SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || this.getClass() != o.getClass()) return false;

		RawRECTANGLE that = (RawRECTANGLE) o;

		if (height != that.height) return false;
		//noinspection SimplifiableIfStatement
		if (width != that.width) return false;
		return x == that.x && y == that.y;
	}

	@Override
	public int hashCode() {
		int result = x;
		result = 31 * result + y;
		result = 31 * result + width;
		result = 31 * result + height;
		return result;
	}

	public static XRectangle[] asXRectangles(RawRECTANGLE[] rects){
		// The output has the same length and order as the input, so an empty array yields an empty
		// array.
		XRectangle[] result=new XRectangle[rects.length];
		int i=0;
		for(RawRECTANGLE rawRect:rects){
			result[i] = new XRectangle(rawRect);
			i++;
		}
		return result;
	}

	public static Region asRegion(RawRECTANGLE[] rects){
		// asRegion and asRegionWriter make the same factory call; asRegion only exposes the result
		// through its Region type.
		return RegionFactory.getInstance().createRegionWriter(rects);
	}

	public static RegionWriter asRegionWriter(RawRECTANGLE[] rects){
		return RegionFactory.getInstance().createRegionWriter(rects);
	}
}
