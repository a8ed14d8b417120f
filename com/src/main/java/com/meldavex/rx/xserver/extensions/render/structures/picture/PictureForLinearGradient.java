/*
 * Holds a linear gradient picture: the constructor converts the request's two endpoints and the
 * stop data once, and getPaint builds a java.awt.LinearGradientPaint from them on each call. For
 * Repeat.None the stops and colors are first rebuilt through getStopsForRepeatNone, getStops and
 * getColors; other repeat modes use the stored arrays as they are. Both endpoints are moved by the
 * caller's translation, by a translation derived from the smaller endpoint coordinates, and by
 * half a pixel.
 */
package com.meldavex.rx.xserver.extensions.render.structures.picture;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateLinearGradientRequest;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;
import com.meldavex.rx.xserver.extensions.render.request.helper.StopData;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PictureForLinearGradient extends BasePictureGradient
{
	/*** members ***/

	@NotNull private final Point2D.Float start;
	@NotNull private final Point2D.Float end;
	@NotNull private final float[] stops;
	@NotNull private final Color[] colors;  //normal colors, rgba

	/*** constructor / initializer ***/

	public PictureForLinearGradient(PictureID xid, IPictFormInfo format,
					   @NotNull RawRenderCreateLinearGradientRequest raw,
					   StopData stopData)
	{
		super(xid, format);

		start = new Point2D.Float(raw.point1.x.getFloat(), raw.point1.y.getFloat());
		end = new Point2D.Float(raw.point2.x.getFloat(), raw.point2.y.getFloat());

		stops = RawFIXED.toFloats(stopData.stops);
		colors = RawCOLOR.toColors(stopData.colors);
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
		PictureForLinearGradient that = (PictureForLinearGradient)obj;
		if (!end.equals(that.end))
		{
			return false;
		}
		if (!start.equals(that.start))
		{
			return false;
		}
		if (!Arrays.equals(colors, that.colors))
		{
			return false;
		}
		return Arrays.equals(stops, that.stops);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + start.hashCode();
		result = 31 * result + end.hashCode();
		result = 31 * result + Arrays.hashCode(stops);
		result = 31 * result + Arrays.hashCode(colors);
		return result;
	}

	@Override
	@NotNull
	public Paint getPaint(@NotNull Point translateToDestSurface, boolean premultiply)
	{
		float[] myStops;
		Color[] myColors;
		// Non-None modes keep the client's arrays, and tiling is left to the cycle method from
		// convertRepeatToCycleMethod.
		if (getRepeat() != Repeat.None)
		{
			myStops = stops;
			myColors = colors;
		}
		else
		{
			List<StopAndColor> info = getStopsForRepeatNone(stops, colors);
			myStops = getStops(info);
			myColors = getColors(info);
		}
		// LinearGradientPaint needs at least two stops and two colors, so a lone stop is padded
		// with a stop at 1 and a lone color with a darker copy of itself.
		if (myStops.length <= 1)
		{
			myStops = new float[]{ myStops[0], 1 };  //just in case
		}
		if (myColors.length <= 1)
		{
			myColors = new Color[]{ myColors[0], myColors[0].darker() };
		}

		//translate the coordinates to (<=0,<=0).
		float newx = start.x;
		float newy = start.y;
		// newx and newy take the smaller of each coordinate pair, e.g. start (10,4) and end (2,8)
		// give (2,4), which is truncated to int below.
		if (start.x > end.x)
		{
			newx = end.x;
		}
		if (start.y > end.y)
		{
			newy = end.y;
		}

		// Whatever offset getTranslation returns is added equally to both endpoints, so the
		// gradient vector keeps its direction and length.
		Point translateToZeroZero = CompositeUtil.getTranslation((int)newx, (int)newy, 0, 0);

		// Shift by half a pixel.
		float sx = start.x + translateToDestSurface.x + translateToZeroZero.x + (-0.5f);
		float sy = start.y + translateToDestSurface.y + translateToZeroZero.y + (-0.5f);
		float ex = end.x + translateToDestSurface.x + translateToZeroZero.x + (-0.5f);
		float ey = end.y + translateToDestSurface.y + translateToZeroZero.y + (-0.5f);
		return new LinearGradientPaint(sx, sy, ex, ey, myStops,
				premultiplyColors(myColors, premultiply),
				convertRepeatToCycleMethod());
	}
}
