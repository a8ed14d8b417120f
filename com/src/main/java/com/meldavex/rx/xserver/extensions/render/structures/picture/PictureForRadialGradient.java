/*
 * Holds a radial gradient between an inner (focus) circle and an outer circle. With a nonzero
 * inner radius, the constructor remaps the stops so that stop 0 falls on the edge of the focus
 * circle rather than its center, measured along the line from the focus through the outer center
 * to the far edge, and caches the scale factor, the edge stop and the remapped stops. getPaint
 * then either uses the cached stops directly or, for Repeat.None and for non-Pad repeats with a
 * nonzero inner radius, builds an explicit stop and color list with one of the setStopsFor helpers
 * before creating a java.awt.RadialGradientPaint.
 */
package com.meldavex.rx.xserver.extensions.render.structures.picture;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateRadialGradientRequest;
import com.meldavex.rx.xserver.extensions.render.request.helper.StopData;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PictureForRadialGradient extends BasePictureGradient
{
	/*** private members ***/

	@NotNull private final Point2D.Float center;
	private final float centerRadius;
	@NotNull private final Point2D.Float focus;
	private final float focusRadius;
	private final float[] stops;
	private final Color[] colors;  //normal colors, rgba

	/**
	 * Share of the focus-to-far-edge distance that lies outside the focus circle; 1 when the inner
	 * radius is 0.
	 */
	private final float scaleFactor;
	/**
	 * Stop position of the focus circle's edge, always 1 - scaleFactor.
	 */
	private final float focusRadiusStop;
	/**
	 * Client stops remapped to focusRadiusStop + scaleFactor * s; with a zero inner radius this is
	 * the stops array itself.
	 */
	private final float[] scaledStops;

	/*** constructor / initializer ***/

	public PictureForRadialGradient(PictureID xid, IPictFormInfo format,
					   @NotNull RawRenderCreateRadialGradientRequest raw,
					   StopData stopData)
	{
		super(xid, format);

		center = new Point2D.Float(raw.outerCenter.x.getFloat(), raw.outerCenter.y.getFloat());
		centerRadius = raw.outerRadius.getFloat();
		focus = new Point2D.Float(raw.innerCenter.x.getFloat(), raw.innerCenter.y.getFloat());
		focusRadius = raw.innerRadius.getFloat();

		stops = RawFIXED.toFloats(stopData.stops);
		colors = RawCOLOR.toColors(stopData.colors);

		if (Float.compare(focusRadius, 0) == 0)
		{
			scaleFactor = 1;
			focusRadiusStop = 0;
			scaledStops = stops;
		}
		else
		{
			//scale the stops so they start at the edge of the focus circle

			float dy = focus.y - center.y;
			float dx = focus.x - center.x;
			// dx and dy are the focus offset from the outer center; with dx exactly 0 the slope is
			// undefined, so the vertical case uses (0, centerRadius) directly.
			final boolean isVertical = (Float.compare(dx, 0) == 0);
			float intersectX, intersectY;
			if (isVertical)
			{
				intersectX = 0;
				intersectY = centerRadius;
			}
			else
			{
				// Intersects the line of that slope through the outer center with the outer
				// circle, taking the root with positive x; e.g. center (0,0), radius 10 and focus
				// (2,0) give slope 0 and the point (10,0).
				float slope = dy / dx;
				intersectX = (float)Math.sqrt(centerRadius * centerRadius / (1 + slope * slope));
				intersectY = slope * intersectX;
			}
			Point2D.Float intersectOppositeQuadrant;
			// Picks the intersection on the far side of the center from the focus: a candidate in
			// the focus's quadrant is negated. In the example (2,0) and (10,0) are both in
			// quadrant 1, so (-10,0) is used.
			if (quadrant(dx, dy) != (quadrant(intersectX, intersectY)))
			{
				intersectOppositeQuadrant = new Point2D.Float(intersectX, intersectY);
			}
			else
			{
				intersectOppositeQuadrant = new Point2D.Float(-intersectX, -intersectY);
			}

			// Focus to far edge is 12 in the example; less the inner radius 3 leaves 9, so
			// scaleFactor is 0.75 and focusRadiusStop 0.25.
			float focusPointToOuterLength = segmentLength((intersectOppositeQuadrant.x - dx),
					(intersectOppositeQuadrant.y - dy));
			float focusRadiusToOuterLength = focusPointToOuterLength - focusRadius;
			scaleFactor = focusRadiusToOuterLength / focusPointToOuterLength;

			focusRadiusStop = 1 - scaleFactor;

			scaledStops = new float[stops.length];
			for (int i = 0; i < stops.length; i++)
			{
				// In the example stop 0 maps to 0.25, 0.5 to 0.625 and 1 to 1.
				scaledStops[i] = focusRadiusStop + scaleFactor * stops[i];
			}
		}
	}

	/**
	 * Returns 1 to 4 counterclockwise from the positive quarter; +0.0 counts as non-negative, so
	 * (0,0) is 1, (0,-1) is 4 and (-1,0) is 2, while Float.compare ranks -0.0 as negative.
	 */
	private int quadrant(float x, float y)
	{
		boolean isXNonNegative = (Float.compare(x, 0) >= 0);
		boolean isYNonNegative = (Float.compare(y, 0) >= 0);
		int result;
		if (isXNonNegative)
		{
			if (isYNonNegative)
			{
				result = 1;
			}
			else
			{
				result = 4;
			}
		}
		else if (isYNonNegative)
		{
			result = 2;
		}
		else
		{
			result = 3;
		}
		return result;
	}

	public static float segmentLength(float x, float y)
	{
		return (float)Math.sqrt(x * x + y * y);
	}

	/*** base class methods ***/

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass()))
		{
			return false;
		}
		if (!super.equals(obj))
		{
			return false;
		}

		PictureForRadialGradient that = (PictureForRadialGradient)obj;

		if (!center.equals(that.center))
		{
			return false;
		}
		if (!focus.equals(that.focus))
		{
			return false;
		}
		if (Float.compare(centerRadius, that.centerRadius) != 0)
		{
			return false;
		}
		if (Float.compare(focusRadius, that.focusRadius) != 0)
		{
			return false;
		}
		if (Float.compare(focusRadiusStop, that.focusRadiusStop) != 0)
		{
			return false;
		}
		if (Float.compare(scaleFactor, that.scaleFactor) != 0)
		{
			return false;
		}
		if (!Arrays.equals(stops, that.stops))
		{
			return false;
		}
		if (!Arrays.equals(colors, that.colors))
		{
			return false;
		}
		return Arrays.equals(scaledStops, that.scaledStops);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + center.hashCode();
		result = 31 * result + ((centerRadius != +0.0f) ? Float.floatToIntBits(centerRadius) : 0);
		result = 31 * result + focus.hashCode();
		result = 31 * result + ((focusRadius != +0.0f) ? Float.floatToIntBits(focusRadius) : 0);
		result = 31 * result + Arrays.hashCode(stops);
		result = 31 * result + Arrays.hashCode(colors);
		result = 31 * result + ((scaleFactor != +0.0f) ? Float.floatToIntBits(scaleFactor) : 0);
		result = 31 * result + ((focusRadiusStop != +0.0f) ? Float.floatToIntBits(focusRadiusStop) : 0);
		result = 31 * result + Arrays.hashCode(scaledStops);
		return result;
	}

	@Override
	@NotNull
	public Paint getPaint(@NotNull Point translation, boolean premultiply)
	{
		float[] myStops;
		Color[] myColors;
		// Repeat None always gets an explicit stop list, as does any repeat except Pad with a
		// nonzero focus radius.
		// Pad reaches the else branch, so the default case only sees values not listed.
		if ((getRepeat() == Repeat.None)
				|| ((Float.compare(focusRadius, 0) != 0) && (getRepeat() != Repeat.Pad)))
		{
			List<StopAndColor> info = new ArrayList<StopAndColor>();
			switch (getRepeat())
			{
				case None:
					setStopsForRepeatNone(info);
					break;

				case Regular:
					setStopsForRepeatRegular(info);
					break;

				case Reflect:
					setStopsForRepeatReflect(info);
					break;

				default:
					throw new IllegalStateException("Unexpected Repeat type: " + getRepeat());
			}

			// Copies the built list into the parallel arrays RadialGradientPaint expects.
			myStops = new float[info.size()];
			myColors = new Color[info.size()];
			for (int i = 0; i < info.size(); i++)
			{
				StopAndColor stopAndColor = info.get(i);
				myStops[i] = stopAndColor.stop;
				myColors[i] = stopAndColor.color;
			}
		}
		else
		{
			// Pad, or any repeat with a zero inner radius, uses the cached stops, which are the
			// client's own stops when the radius is 0.
			myStops = scaledStops;
			myColors = colors;
		}

		// Shift by half a pixel.
		float adjustment = -0.5f;
		// The inner radius is not passed to the paint; it exists only through the remapped stops.
		return new RadialGradientPaint(
				//outer circle
				(center.x + translation.x + adjustment),
				(center.y + translation.y + adjustment),
				centerRadius,
				//inner circle
				(focus.x + translation.x + adjustment),
				(focus.y + translation.y + adjustment),
				myStops, premultiplyColors(myColors, premultiply),
				convertRepeatToCycleMethod());
	}

	/*** helper methods ***/

	protected void setStopsForRepeatNone(List<StopAndColor> info)
	{
		//ok, the idea here is to make it so that no matter where the
		//circle edge (radius centerRadius) is on screen, the
		//gradient ends there.

		if (focusRadiusStop >= 1e-6f)
		{
			// The inside of the focus circle is made transparent up to just below the edge stop;
			// the 1e-6 offsets keep the fractions strictly increasing, as RadialGradientPaint
			// requires.
			info.add(new StopAndColor(focusRadiusStop - 1e-6f, TRANSPARENT_BLACK));
		}
		// When the first remapped stop lies past the focus edge, the first color is pinned at the
		// edge so the gap between them is filled with it.
		if (scaledStops[0] > (focusRadiusStop + 1e-6f))
		{
			info.add(new StopAndColor(focusRadiusStop, colors[0]));
		}

		// The last client stop is skipped here and added below only if it lies at or below 1 -
		// 1e-6, since that value and 1 are reserved for the final two entries.
		for (int i = 0; i < scaledStops.length - 1; i++)
		{
			info.add(new StopAndColor(scaledStops[i], colors[i]));
		}

		if (Float.valueOf(scaledStops[scaledStops.length-1]).compareTo(1 - 1e-6f) <= 0)
		{
			info.add(new StopAndColor(scaledStops[scaledStops.length-1], colors[colors.length-1]));
		}

		// The last color holds up to just below 1 and then drops to transparent at exactly 1;
		// under NO_CYCLE that end color pads everything outside the outer circle.
		info.add(new StopAndColor(1 - 1e-6f, colors[colors.length-1]));

		info.add(new StopAndColor(1, TRANSPARENT_BLACK));
	}

	protected void setStopsForRepeatRegular(List<StopAndColor> info)
	{
		if (focusRadiusStop >= 1e-6f)
		{
			// With Regular, the area inside the focus circle takes the last color, ending just
			// below the edge stop.
			info.add(new StopAndColor(focusRadiusStop - 1e-6f, colors[colors.length-1]));
		}
		if (scaledStops[0] > (focusRadiusStop + 1e-6f))
		{
			info.add(new StopAndColor(focusRadiusStop, colors[0]));
		}

		for (int i = 0; i < scaledStops.length; i++)
		{
			info.add(new StopAndColor(scaledStops[i], colors[i]));
		}
	}

	protected void setStopsForRepeatReflect(List<StopAndColor> info)
	{
		//mirror the stops into the focus circle
		for (int i = stops.length-1; i > 0; i--)
		{
			// Mirrors stop s to focusRadiusStop * (1 - s), walking from the last stop down: with
			// focusRadiusStop 0.25, stop 1 lands at 0 and 0.5 at 0.125; index 0 is skipped because
			// it would land on the edge stop itself.
			info.add(new StopAndColor(focusRadiusStop * (1 - stops[i]), colors[i]));
		}

		if (scaledStops[0] > (focusRadiusStop + 1e-6f))
		{
			info.add(new StopAndColor(focusRadiusStop, colors[0]));
		}

		for (int i = 0; i < scaledStops.length; i++)
		{
			info.add(new StopAndColor(scaledStops[i], colors[i]));
		}
	}
}
